/*
 * Starts the shared back-title-bar container activity with this controller attached and a
 * selection type stored under "extra_type". The container then asks the controller for its content
 * fragment, which receives the launching intent's extras, and for its title string. Once the view
 * handler is set, the status bar and title bar are restyled in a dark color with white text.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.UITools;
import com.evneren.gugu.modules.channel.fragment.ChannelDramaContributeOrInviteFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.lib.app.widget.StatusBarUtil;

public class ChannelDramaContributeOrInviteActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Context context, int selectType) {
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelDramaContributeOrInviteActivityController.class);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        intent.putExtra("extra_type", selectType);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        super.setViewHandler(viewHandler);
        // Status bar and title bar both take color_1e2036, title and action text are set white and
        // the back icon is replaced, all on top of what the base class set up.
        UITools.setStatusBarColor(viewHandler.getActivity(), ContextCompat.getColor(viewHandler.getActivity(), R.color.color_1e2036));
        StatusBarUtil.setLightThemeStatusBar(viewHandler.getActivity(), false);
        viewHandler.getTvTitleAction().setTextColor(ContextCompat.getColor(viewHandler.getActivity(), R.color.color_ffffff));
        viewHandler.getTvTitle().setTextColor(ContextCompat.getColor(viewHandler.getActivity(), R.color.color_ffffff));
        viewHandler.getTitleBarView().setBackgroundColor(ContextCompat.getColor(viewHandler.getActivity(), R.color.color_1e2036));
        viewHandler.getTitleBarView().setBackIconResource(R.drawable.back);
    }

    @Override
    public Fragment getContainerFragment() {
        // When the activity is started through open, these extras always carry extra_type.
        return ChannelDramaContributeOrInviteFragment.newInstance(viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_channel_contribute_or_invite_title;
    }
}
