/*
 * Opens a back-title-bar container screen whose content is a refreshable, paginated list run by
 * FollowListController. open records this controller class in the intent, and the container
 * activity then asks it for the title, the fragment and its resume behaviour.
 */
package com.evneren.gugu.modules.home.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class SerializeUpdatePushActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    /**
     * The controller is identified through the intent, not constructed here.
     */
    public static void open(Activity act) {
        Intent intent = new Intent(act, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, SerializeUpdatePushActivityController.class);
        act.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.gugu_haa_follow_serialize;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the base resume logic, so the title action text is hidden again on every
        // resume.
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }

    @Override
    public Fragment getContainerFragment() {
        Bundle args = new Bundle();
        // The topic id is passed as the string "2" under key "topicId" to the list fragment.
        args.putString("topicId", "2");
        return RefreshAndLoadMoreFragment.newInstance(FollowListController.class, args);
    }

}
