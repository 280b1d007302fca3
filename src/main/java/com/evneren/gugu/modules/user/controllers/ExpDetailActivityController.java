/*
 * Opens the experience detail page in BackTitleBarContainerActivity, with its list from
 * ExpDetailFragmentController and no title bar action.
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

public class ExpDetailActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static void open(Activity activity) {
        // Sets the target activity first, then attaches this controller class to the same intent,
        // which is started from the given activity.
        Intent intent = new Intent(activity, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, ExpDetailActivityController.class);
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden on every resume, so this page shows no action in its title bar.
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }

    @Override
    public int getTitleBarText() {
        return R.string.exp_detail;
    }

    @Override
    public Fragment getContainerFragment() {
        return RefreshAndLoadMoreFragment.newInstance(ExpDetailFragmentController.class);
    }
}
