/*
 * Starts the shared back-title-bar container activity with this controller attached and a
 * selection type stored under "extra_type". The container then takes its content fragment from
 * getContainerFragment, which is built from the launching intent's extras, and its title from
 * getTitleBarText.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.modules.channel.fragment.ChannelContributeOrInviteFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class ChannelContributeOrInviteActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController{

    public static void open(Context context, int selectType) {
        // The controller class travels in the intent, and setClass then points it at the container
        // activity.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelContributeOrInviteActivityController.class);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        intent.putExtra("extra_type", selectType);
        context.startActivity(intent);
    }

    @Override
    public Fragment getContainerFragment() {
        return ChannelContributeOrInviteFragment.newInstance(viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_works_msg_title;
    }

}
