/*
 * Configures the shared back-title-bar container activity to show the ways of gaining experience.
 * open starts that activity with this controller class attached to the intent, and the activity
 * then asks the controller for its title text and for a RefreshAndLoadMoreFragment driven by
 * GetExpFragmentController.
 */
package com.evneren.gugu.modules.user.controllers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class GetExpActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    @Override
    public void onResume() {
        super.onResume();
        // Hides the title bar's action view on every resume.
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment
                .newInstance(GetExpFragmentController.class);
    }

    @Override
    public int getTitleBarText() {
        return R.string.exp_how_to_get;
    }

    public static void open(Activity activity) {
        Intent intent = new Intent(activity, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent,
                GetExpActivityController.class);
        activity.startActivity(intent);
    }

}
