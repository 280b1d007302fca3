/*
 * Controls the channel management screen hosted in BackTitleBarContainerActivity. open launches it
 * with the channel id, new-apply count and type as extras, and getContainerFragment hands those
 * extras to ChannelManageFragment. The title bar action appears as a quit button, and the dialog
 * it opens depends on isMainEdit, which ChannelManageEvent traffic on EventBus sets. A
 * ChannelManageEvent with no data closes the screen instead.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.data.center.AnalyticsUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelCreateEvent;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.channel.fragment.ChannelManageFragment;
import com.evneren.gugu.modules.channel.model.ExitChannelDialogModel;
import com.evneren.gugu.modules.channel.model.TransferChannelDialogModel;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;
import com.evneren.gugu.modules.user.presenter.RemainingBalanceLackDialogPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelManageActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {
    public static final int CHANNEL_MEMBER_TYPE = 0;
    public static final int CHANNEL_APPLY_TYPE = 1;
    /**
     * Set once a ChannelManageEvent reports the signed-in user as a member of type 1. It is never
     * reset, so from then on the action offers the transfer dialog instead of the exit dialog.
     */
    private boolean isMainEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate, unregistered in onStop and registered again in onStart.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFinishEvent(ChannelManageEvent event) {
        // Events whose data is neither null nor a ChannelMember are ignored.
        if (null != event.data && event.data instanceof ChannelMember) {
            ChannelMember member = (ChannelMember) event.data;
            if (member.getType() == 1 && SettingsManagement.getUserId().equals(member.getUser_id())) {
                isMainEdit = true;
            }
        } else if (null == event.data) {
            // Null data finishes the activity and posts a sticky click_main_back event, so a
            // subscriber that registers later still receives it.
            viewHandler.getActivity().finish();
            ChannelCreateEvent event1 = new ChannelCreateEvent();
            event1.type = "click_main_back";
            EventBus.getDefault().postSticky(event1);
        }
    }

    public static void open(Context context, String channel_id, int memberNewApply, int type) {
        // The controller class is attached to the intent first, and the intent is then pointed at
        // the container activity that hosts it.
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelManageActivityController.class);
        intent.putExtra("channelId", channel_id);
        intent.putExtra("memberApplyNewNum", memberNewApply);
        intent.putExtra("extra_type", type);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler) {
        super.setViewHandler(viewHandler);
        viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.lottery_quit));
        viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onClickAction() {
        super.onClickAction();
        AnalyticsUtil.trackEvent("w109");
        // Falls back to an empty channel id when the activity has no intent.
        String channelId = "";
        if (null != viewHandler.getActivity().getIntent()) {
            channelId = viewHandler.getActivity().getIntent().getStringExtra("channelId");
        }
        if (isMainEdit) {
            RemainingBalanceLackDialogPresenter.newInstance(viewHandler.getActivity(), new TransferChannelDialogModel(viewHandler.getActivity(), channelId));
        } else {
            RemainingBalanceLackDialogPresenter.newInstance(viewHandler.getActivity(), new ExitChannelDialogModel(viewHandler.getActivity(), channelId));
        }
    }

    @Override
    public Fragment getContainerFragment() {
        // Every extra set by open, including channelId, goes to the fragment unchanged.
        return ChannelManageFragment.newInstance(viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        return R.string.gugu_production_dialog_btn_textitem_edit;
    }

}
