/*
 * Opens the shared back-title-bar container activity set up to run this controller, and passes the
 * user id as an extra. That activity hosts a RefreshAndLoadMoreFragment running
 * UserHonorListController. The fragment gets the activity's extras with extra_refresh_switch set
 * to true, under the user_honor title with the title action hidden.
 */
package com.evneren.gugu.modules.user.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class UserHonorActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Context context, String userId) {
        Intent intent = new Intent(context, BackTitleBarContainerActivity.class);
        ControllerBuilder.attachControllerToIntent(intent, UserHonorActivityController.class);
        intent.putExtra("extra_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        viewHandler.getTvTitleAction().setVisibility(View.GONE);
    }

    @Override
    public Fragment getContainerFragment() {
        // The extras carry extra_user_id from open, so the honor list controller receives the user
        // id alongside the refresh switch.
        Bundle bundle = viewHandler.getActivity().getIntent().getExtras();
        bundle.putBoolean("extra_refresh_switch", true);
        return RefreshAndLoadMoreFragment.newInstance(UserHonorListController.class, bundle);
    }

    @Override
    public int getTitleBarText() {
        return R.string.user_honor;
    }

}
