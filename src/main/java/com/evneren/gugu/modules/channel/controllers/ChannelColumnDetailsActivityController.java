/*
 * Configures the shared back-title-bar container activity to show the details of one channel
 * column, with a save action in the title bar. open attaches this controller class to the intent
 * and passes channelId, columnId and columnName as extras. Those same extras go to a
 * refresh-and-load-more fragment driven by ChannelColumnDetailsFragmentController. While started,
 * the controller listens for ChannelColumnDetailsEvent to show or hide the save action, and it
 * reports save and back presses only by posting EventBus events.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.event.CommonEvent;
import com.evneren.gugu.modules.channel.event.ChannelColumnDetailsEvent;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChannelColumnDetailsActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController{

    public static void open(Context context, String channelId, String columnId, String mColumnName){
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelColumnDetailsActivityController.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("columnId", columnId);
        intent.putExtra("columnName", mColumnName);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler){
        super.setViewHandler(viewHandler);
        // The action is made visible and labelled with the save string after the base setup, and
        // the title becomes the column name carried in the intent.
        viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
        viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.save));
        if (viewHandler.getActivity().getIntent() != null) {
          String   mColumnName = viewHandler.getActivity().getIntent().getStringExtra("columnName");
            viewHandler.setTitleBar(mColumnName);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so visibility events posted while the screen
        // is stopped are not received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread because it changes a view; type 0 shows the save action, 1 hides it,
     * and any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTvTitleActionVisibilityEvnevt(ChannelColumnDetailsEvent event){
        switch (event.type){
            case 0:
                viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHandler.getTvTitleAction().setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onClickAction() {
        super.onClickAction();
        // Save is forwarded as a ChannelManageEvent built without an argument, leaving the actual
        // saving to whichever subscriber handles it.
        EventBus.getDefault().post(new ChannelManageEvent());
    }

    @Override
    public boolean onBackPressed() {
        EventBus.getDefault().post(new CommonEvent(12));
        return false;
    }

    @Override
    public Fragment getContainerFragment() {
        // The fragment receives the activity's extras, so it sees the channelId, columnId and
        // columnName put there by open.
        return RefreshAndLoadMoreFragment.newInstance(ChannelColumnDetailsFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_channel_home_show_title_bar_action;
    }
}
