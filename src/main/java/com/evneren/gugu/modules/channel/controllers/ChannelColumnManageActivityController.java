/*
 * Configures the shared container activity as a column management screen for one channel. open
 * attaches this controller class and the channelId extra to the intent. Those extras are handed to
 * a refresh-and-load-more fragment driven by ChannelColumnManageDragFragmentController.
 * setViewHandler restyles the title bar action into a small rounded button, and tapping it opens
 * ChannelCreateColumnDialog over the activity.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ControllerBuilder;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.modules.channel.dialog.ChannelCreateColumnDialog;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.activity.BackTitleBarContainerActivity;

public class ChannelColumnManageActivityController extends BackTitleBarContainerActivity.AbsBackTitleBarContainerController {

    public static void open(Context context, String channelId){
        Intent intent = ControllerBuilder.attachControllerToIntent(new Intent(), ChannelColumnManageActivityController.class);
        intent.putExtra("channelId", channelId);
        intent.setClass(context, BackTitleBarContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void setViewHandler(BackTitleBarContainerActivity.ViewHandler viewHandler){
        super.setViewHandler(viewHandler);
        viewHandler.getTvTitleAction().setVisibility(View.VISIBLE);
        viewHandler.getTvTitleAction().setText(viewHandler.getActivity().getString(R.string.activity_channel_column_manage_action));
        viewHandler.getTvTitleAction().setTextColor(viewHandler.getActivity().getResources().getColor(R.color.color_666666));
        viewHandler.getTvTitleAction().setBackgroundResource(R.drawable.selector_round_rect_11dp_corners_nor_ffffff_other_fafafa);
        // The button height and margins are converted from dp so the button keeps its size across
        // densities, and setTextSize without a unit takes sp.
        viewHandler.getTvTitleAction().setMinHeight(ScreenUtil.dpToPx(23));
        viewHandler.getTvTitleAction().setTextSize(12);
        viewHandler.getTvTitleAction().setTextColor(ContextCompat.getColor(viewHandler.getActivity(), R.color.color_777777));
        // Font padding is dropped, and the margins set next assume the action's parent is a
        // FrameLayout, since its layout params are cast to that type.
        viewHandler.getTvTitleAction().setIncludeFontPadding(false);
        ((FrameLayout.LayoutParams)viewHandler.getTvTitleAction().getLayoutParams()).setMargins(ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5),
                ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(5));
    }

    @Override
    protected void onClickAction() {
        super.onClickAction();
        // Each tap, after the base action handling, opens the create-column dialog with the
        // activity as its context.
        ChannelCreateColumnDialog.setView(viewHandler.getActivity());
    }

    @Override
    public Fragment getContainerFragment() {
        // The drag fragment receives the activity's extras, which carry the channelId set in open.
        return RefreshAndLoadMoreFragment.newInstance(ChannelColumnManageDragFragmentController.class, viewHandler.getActivity().getIntent().getExtras());
    }

    @Override
    public int getTitleBarText() {
        return R.string.activity_channel_home_show_title_bar_action;
    }
}
