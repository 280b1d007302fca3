/*
 * Opens a titled container screen whose body is a SquareMessageFragmentController grid, passing an
 * optional SquareMessage as "extra_data" through the activity's intent to the fragment's
 * arguments.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.home.square.hot.data.SquareMessage;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class SquareMessageActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static void open(Context context, @Nullable SquareMessage entityData) {
        // The controller class is stored in the intent so that the generic
        // BackTitleBarContainerActivity knows which controller to build.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), SquareMessageActivityController.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_data", entityData);
        intent.putExtras(bundle);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_square_message_tab_title;
    }

    @Override
    public Fragment getContainerFragment() {
        // The activity's extras are handed on as fragment arguments, so the fragment can read the
        // SquareMessage stored under "extra_data".
        return RefreshAndLoadMoreFragment.newInstance(SquareMessageFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
    }
}
