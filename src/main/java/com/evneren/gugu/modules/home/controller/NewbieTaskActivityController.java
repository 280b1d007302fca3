/*
 * Opens a generic back-title-bar container activity running this controller, which titles it with
 * the newbie task string and fills it with a refresh-and-load-more fragment driven by
 * NewbieTaskFragmentController.
 */
package com.evneren.gugu.modules.home.controller;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class NewbieTaskActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {


    /**
     * Uses ControllerBuilder to attach this controller class to the intent before starting the
     * container from the caller's activity.
     */
    public static void open(Activity act) {
        Intent intent = new Intent(act, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, NewbieTaskActivityController.class);
        act.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_newbie_task_title;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public Fragment getContainerFragment() {
        // Each call builds a new fragment instance.
        return RefreshAndLoadMoreFragment.newInstance(NewbieTaskFragmentController.class);
    }
}
