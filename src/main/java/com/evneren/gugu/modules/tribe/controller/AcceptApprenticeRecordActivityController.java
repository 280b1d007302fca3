/*
 * Opens a title-bar container screen listing apprentice records. `open` builds an intent for
 * BackTitleBarContainerActivity carrying this controller class, and the container asks the
 * controller for its title, content fragment and resume behaviour.
 */
package com.evneren.gugu.modules.tribe.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class AcceptApprenticeRecordActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController{

    public static void open(Activity act){
        Intent intent = new Intent(act, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent,AcceptApprenticeRecordActivityController.class);
        act.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.my_apprentice_record_entry;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so the title bar's action view stays off for this screen.
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }


    @Override
    public Fragment getContainerFragment() {
        // AcceptApprenticeRecordFragmentController runs the list rows.
        return RefreshAndLoadMoreFragment.newInstance(AcceptApprenticeRecordFragmentController.class);
    }
}
