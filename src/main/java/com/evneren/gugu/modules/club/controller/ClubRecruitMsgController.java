/*
 * Drives a paged list of club join messages, covering both applications to join and invitations
 * sent. The constructor wires two APIs: msgApi callbacks fill the inherited mDataList, notify
 * mAdapter and move mViewHandler through its loading, empty and failure states, while
 * inviteOrAcceptApi handles accept and refuse actions. onRefresh and onLoadMore only start
 * requests, and results arrive asynchronously in those callbacks. Each row's holder renders its
 * message by type and status, and a successful accept or refuse reloads the whole list through
 * onRefresh.
 */
package com.evneren.gugu.modules.club.controller;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.data.model.tag.Tag;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.api.ApplyOrInviteMsgForAddedClubApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.ApplyOrInviteMsg;
import com.evneren.gugu.modules.club.widget.JoinRequestTagView;
import com.evneren.gugu.modules.create.game.CreateUtils;
import com.evneren.gugu.modules.user.view.UserAvatar;

import java.util.List;

public class ClubRecruitMsgController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ApplyOrInviteMsg> {

    private ApplyOrInviteMsgForAddedClubApi msgApi;
    private ComicClubInviteOrAcceptApi inviteOrAcceptApi;

    public ClubRecruitMsgController(Fragment fragment) {
        super(fragment);
        msgApi = new ApplyOrInviteMsgForAddedClubApi(fragment.getActivity(), new SingleTypeRefreshAndLoadMoreCallback<List<ApplyOrInviteMsg>>() {
            @Override
            protected void onRefreshDataSuccess(List<ApplyOrInviteMsg> data) {
                // A refresh replaces the list rather than appending, so repeated pull-to-refresh
                // does not duplicate rows.
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // When the refreshed page has no items, the empty view is shown with no image (0)
                // and the no-more-messages text.
                if(mDataList.size() > 0){
                }else{
                    mViewHandler.emptyData(0, R.string.no_more_messages);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ApplyOrInviteMsg> data) {
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
                // A page with fewer than 10 items is treated as the last one and load-more is
                // switched off; for example, 7 items disables it, while exactly 10 leaves it
                // enabled.
                if(data.size() < 10) {
                    CreateUtils.trace(ClubRecruitMsgController.this, "onLoadMoreSuccess");
                    mViewHandler.setLoadMoreEnable(false);
                }
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String s) {
                // The failure callback does not say which request failed, so both the refresh and
                // load-more indicators are finished before the failure state is shown.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });

        // After a successful accept or refuse, the list is reloaded from the server so the handled
        // row shows its new status; the failure callbacks leave the list unchanged.
        inviteOrAcceptApi = new ComicClubInviteOrAcceptApi(fragment.getActivity(), new ComicClubInviteOrAcceptApi.InviteOrAcceptListener() {
            @Override
            public void onAcceptInviteSuccess() {
                onRefresh();
            }

            @Override
            public void onAcceptInviteFail() {

            }

            @Override
            public void onRefuseInviteSuccess() {
                onRefresh();
            }

            @Override
            public void onRefuseInviteFail() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View view, int viewType) {
        return new RecruitMsgViewHolder(view);
    }

    @Override
    public void onRefresh() {
        // Puts the empty view into its loading state before requesting, and passes zero for both
        // resource arguments.
        mViewHandler.setEmptyViewLoading(0, 0);
        msgApi.refresh();
    }

    @Override
    public void onLoadMore() {
        msgApi.loadMore();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_club_recruit_msg;
    }


    /**
     * Binds one message row; click handling reads mData, so each click acts on whichever message
     * setData bound most recently.
     */
    private class RecruitMsgViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ApplyOrInviteMsg> implements View.OnClickListener {

        private UserAvatar sdvAvatar;
        private TextView tvUserName;
        private TextView tvHandlerUser;
        private TextView tvDesc;
        private ImageView ivAgree;
        private ImageView ivRefuse;

        private LinearLayout llStatus;
        private TextView tvTime;
        private TextView tvState;
        private JoinRequestTagView mTagView;

        public RecruitMsgViewHolder(View itemView) {
            super(itemView);
            sdvAvatar = (UserAvatar) itemView.findViewById(R.id.ua_avatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tv_user_name);
            tvHandlerUser = (TextView) itemView.findViewById(R.id.tv_handler_user);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            ivAgree = (ImageView) itemView.findViewById(R.id.iv_agree);
            ivRefuse = (ImageView) itemView.findViewById(R.id.iv_refuse);
            llStatus = (LinearLayout) itemView.findViewById(R.id.ll_status);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
            mTagView = (JoinRequestTagView) itemView.findViewById(R.id.tags);
            sdvAvatar.setOnClickListener(this);
            ivAgree.setOnClickListener(this);
            ivRefuse.setOnClickListener(this);
        }

        /**
         * The avatar opens the joining user's page using the user id converted to a string; agree
         * and refuse send the row's join id to inviteOrAcceptApi.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ua_avatar) {
                AnotherNewActivity.open(mViewHandler.getActivity(), String.valueOf(mData.getJoin_user().getUser_id()));
            } else if (id == R.id.iv_agree) {
                inviteOrAcceptApi.accept(mData.getJoin_id());
            } else if (id == R.id.iv_refuse) {
                inviteOrAcceptApi.refuse(mData.getJoin_id());
            }
        }

        @Override
        public void setData(ApplyOrInviteMsg data) {
            // mData is stored before the null check, so a null message leaves the views showing
            // the previous binding but makes later clicks see null.
            this.mData = data;
            if (mData != null) {
                sdvAvatar.setAvatar(TPUtil.parseAvatarForSize30(mData.getJoin_user().getAvatar()));
                sdvAvatar.setIdentity(mData.getJoin_user().getIdentityLevel());
                tvUserName.setText(mData.getJoin_user().getNickname());
                List<Tag> tags = data.getTags();
                // Tags are shown only when the list is non-null and non-empty; otherwise the view
                // is hidden so a recycled row does not keep an earlier message's tags.
                if(tags != null && tags.size() != 0) {
                    mTagView.setVisibility(View.VISIBLE);
                    mTagView.setTagData(tags);
                }else{
                    mTagView.setVisibility(View.GONE);
                }
                if (mData.getType() == 1) {
                    // 申请记录

                    LinearLayout.LayoutParams sdParam = (LinearLayout.LayoutParams) sdvAvatar.getLayoutParams();
                    // Application rows align the avatar to the top, while invitation rows center
                    // it; the gravity is reset on every bind because rows are recycled.
                    sdParam.gravity = Gravity.TOP;
                    sdvAvatar.setLayoutParams(sdParam);
                    tvDesc.setText(mData.getContent());
                    tvDesc.setVisibility(View.VISIBLE);

                    // Status 1 shows the agree and refuse buttons and hides the status block,
                    // while statuses 2 and 3 hide the buttons and show the time, status name and
                    // handler. Any other id leaves visibility as the previous binding set it.
                    switch (mData.getStatus().getJoin_status_id()) {
                        case 1:// 未处理
                            llStatus.setVisibility(View.GONE);
                            ivAgree.setVisibility(View.VISIBLE);
                            ivRefuse.setVisibility(View.VISIBLE);
                            tvHandlerUser.setVisibility(View.GONE);
                            break;
                        case 2:// 已忽略
                            ivAgree.setVisibility(View.GONE);
                            ivRefuse.setVisibility(View.GONE);
                            llStatus.setVisibility(View.VISIBLE);
                            tvTime.setText(mData.getCreate_time());
                            tvState.setText(mData.getStatus().getName());
                            // The handler line formats the deal_by user's nickname into the
                            // handler string resource.
                            tvHandlerUser.setText(mViewHandler.getActivity().getString(R.string.comic_club_msg_handler,
                                    mData.getDeal_by().getNickname()));
                            tvHandlerUser.setVisibility(View.VISIBLE);
                            break;
                        case 3:// 已处理
                            ivAgree.setVisibility(View.GONE);
                            ivRefuse.setVisibility(View.GONE);
                            llStatus.setVisibility(View.VISIBLE);
                            tvTime.setText(mData.getCreate_time());
                            tvState.setText(mData.getStatus().getName());
                            tvHandlerUser.setText(mViewHandler.getActivity().getString(R.string.comic_club_msg_handler,
                                    mData.getDeal_by().getNickname()));
                            tvHandlerUser.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    // 邀请记录
                    LinearLayout.LayoutParams sdParam = (LinearLayout.LayoutParams) sdvAvatar.getLayoutParams();
                    sdParam.gravity = Gravity.CENTER_VERTICAL;
                    sdvAvatar.setLayoutParams(sdParam);

                    // Invitation rows never offer actions, a handler or a description, and show
                    // only the creation time and status name.
                    tvHandlerUser.setVisibility(View.GONE);
                    tvDesc.setVisibility(View.GONE);
                    ivAgree.setVisibility(View.GONE);
                    ivRefuse.setVisibility(View.GONE);
                    llStatus.setVisibility(View.VISIBLE);
                    tvTime.setText(mData.getCreate_time());
                    tvState.setText(mData.getStatus().getName());
                }
            }
        }
    }

}
