/*
 * Shows a channel's members as a list with pull-to-refresh and paging. onActivityCreated reads
 * channelId and channelType from the fragment arguments, builds a callback that fills mDataList,
 * and gets a PagingRequest from ChannelApi; onRefresh and onLoadMore then drive that request. A
 * successful refresh posts the first member and its counts on EventBus before replacing the list.
 * The controller is registered on EventBus from onStart to onDestroyView and reloads when a
 * ChannelManageEvent carries the Integer 1. Each row shows avatar, level, name and a role badge,
 * and a tap opens the contribution screen for that member.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.module.channel.home.ChannelEditorContributeActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ChannelMember;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelMemberListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ChannelMember>{
    /**
     * Set in setData when a type-1 row binds, and passed on every row click to the contribution
     * screen.
     */
    private boolean isEditMain;
    private String channelId;
    private int channelType;
    /**
     * Built in onActivityCreated and reused for every refresh and load-more, so paging state stays
     * in one object.
     */
    private PagingRequest request;

    public ChannelMemberListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getFragment().getArguments();
        if(bundle != null){
            // Without arguments channelId stays null and channelType keeps its default of 0.
            channelId = bundle.getString("channelId");
            channelType = bundle.getInt("channelType",0);
        }

        SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelMember>>(){
            @Override
            protected void onRefreshDataSuccess(List<ChannelMember> channelMemberList) {
                // Listeners receive the first member and then its counts, but only when the page
                // is non-empty.
                if(channelMemberList != null && channelMemberList.size() > 0){
                    EventBus.getDefault().post(new ChannelManageEvent(channelMemberList.get(0)));
                    EventBus.getDefault().post(new ChannelManageEvent(channelMemberList.get(0).getCounts()));
                }
                // Clearing first makes a refresh replace the list, and a null page leaves it empty
                // so the empty view below is shown.
                mDataList.clear();
                if(channelMemberList != null){
                    mDataList.addAll(channelMemberList);
                }
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                if(mDataList.size() == 0){
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.channel_no_member);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ChannelMember> data) {
                // Appends to the end, so rows already shown keep their positions.
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // After an empty page the list stops asking for more.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String message) {
                // The failure may come from either a refresh or a load-more, so both indicators
                // are ended before the failure view is shown.
                super.onFail(e, message);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };
        // The callback must exist first because the request is created with it.
        request = ChannelApi.getMemberList(mViewHandler.getActivity(), channelId, channelType, callback);
        mViewHandler.getRecyclerView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new ChannelMemberViewHolder(view);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            // Half a dp, computed once per decoration.
            int dividerHeight = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only a bottom gap is added, so the background colour set on the RecyclerView
                // shows between rows as a thin line.
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws if the same subscriber is registered twice, so a repeated onStart must
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // An Integer payload of 1 asks the member list to reload
    @Subscribe
    public void onRefreshEvent(ChannelManageEvent event){
        // Other payloads, such as a member, arrive on the same event type and are ignored here.
        if(event.data instanceof Integer && ((Integer)event.data) == 1){
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // An event may arrive before onActivityCreated has built the request, so a null request is
        // skipped.
        if(request != null){
            request.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_member_list;
    }


    private class ChannelMemberViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelMember> implements View.OnClickListener{
        private UserAvatar userAvatar;
        private UserLevelView userLevelView;
        private TextView tvName;
        private TextView tvSign;

        public ChannelMemberViewHolder(View itemView) {
            super(itemView);
            userAvatar = (UserAvatar)itemView.findViewById(R.id.userAvatar);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvSign = (TextView) itemView.findViewById(R.id.tv_sign);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelMember data) {
            this.mData = data;
            // A VIP flag of 1 turns on the VIP avatar style, and the avatar URL is resized by
            // TPUtil before loading.
            this.userAvatar.setUserAvatar(data.getIs_vip() == 1,TPUtil.parseAvatarForSize30(data.getAvatar()));
            this.userAvatar.setIdentity(data.getIdentityLevel());
            userLevelView.setLevel(data.getUserLevel());
            tvName.setText(data.getNickname());
            // Type 1 gets the editor badge, type 4 the second-editor badge, and any other type
            // hides it; the else branch matters because recycled holders keep the previous row's
            // visibility.
            if (data.getType() == 1) {
                tvSign.setText(R.string.channel_editor);
                tvSign.setVisibility(View.VISIBLE);
                tvSign.setBackgroundResource(R.drawable.bg_comic_club_president);
                // The current user is the main editor when the type-1 member is themselves
                isEditMain = SettingsManagement.getUserId().equals(data.getUser_id());
            } else if (data.getType() == 4) {
                tvSign.setText(R.string.channel_editor_second);
                tvSign.setVisibility(View.VISIBLE);
                tvSign.setBackgroundResource(R.drawable.bg_comic_club_administrator);
            }else{
                tvSign.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            // Passes the channel, the tapped member's user id and the main-editor flag.
            ChannelEditorContributeActivity.open(mViewHandler.getActivity(), channelId, mData.getUser_id(), isEditMain);
        }
    }
}
