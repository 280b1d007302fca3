/*
 * Drives a paged list of channel membership applications inside a refresh-and-load-more fragment,
 * and lets a manager accept or reject each one. onActivityCreated reads the channel id from the
 * fragment arguments and builds one FlowPageRequest. That request's callback fills the shared
 * mDataList and adapter, and its page cursor is the apply id of the last loaded item.
 * Pull-to-refresh, load-more and an EventBus ChannelManageEvent carrying 2 all go back through
 * that request. Each row holder shows the applicant and, depending on status, either action
 * buttons or a result text; on accept or reject it writes the returned status back into the item
 * and redraws.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.FlowPageRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeCallback;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.IFlowPageLastID;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.string.StringUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.ApplyUserInfo;
import com.evneren.gugu.modules.channel.domain.ChannelMemberApply;
import com.evneren.gugu.modules.channel.domain.Status;
import com.evneren.gugu.modules.channel.event.ChannelManageEvent;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.user.view.UserAvatar;
import com.evneren.gugu.modules.user.view.UserLevelView;
import com.evneren.lib.core.common.StringUtils;
import com.evneren.lib.core.common.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelApplyListFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<ChannelMemberApply> {

    /**
     * Built once in onActivityCreated and reused by onRefresh and onLoadMore; onRefresh skips the
     * call while it is still null.
     */
    private FlowPageRequest request;
    /**
     * Read from the fragment arguments under the key channelId; it stays null when the fragment
     * has no arguments and is passed as is to the list request.
     */
    private String channelId;
    public ChannelApplyListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getFragment().getArguments() != null) {
            channelId = getFragment().getArguments().getString("channelId");
        }

        SingleTypeRefreshAndLoadMoreCallback<List<ChannelMemberApply>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<ChannelMemberApply>>() {

            @Override
            protected void onRefreshDataSuccess(List<ChannelMemberApply> list) {
                // A refresh replaces the whole list rather than appending, so rows from earlier
                // pages are dropped.
                mDataList.clear();
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                // An empty first page switches the view to the empty placeholder with the
                // channel_no_apply text.
                if (list.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.channel_no_apply);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<ChannelMemberApply> list) {
                mDataList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // Once the server reports no further page, load-more is disabled on the view
                // handler.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception ex, String msg) {
                // The callback does not record whether a refresh or a load-more failed, so both
                // indicators are stopped before the failure state is shown.
                super.onFail(ex, msg);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        };

        // Supplies the cursor for the next page, which is the last item's apply id as a string:
        // items with ids 31, 27 and 19 give "19". An empty list or a null last entry yields null.
        IFlowPageLastID provider = new IFlowPageLastID() {

            @Override
            public String getLastID() {
                if (mDataList.size() > 0 && mDataList.get(mDataList.size() - 1) != null) {
                    return mDataList.get(mDataList.size() - 1).getApply_id() + "";
                } else {
                    return null;
                }
            }
        };
        request = ChannelApi.getMemberApplyList(mViewHandler.getActivity(), channelId, provider, callback);  //获取申请成员列表
        // This background shows through the 0.5dp gap that getDivider leaves below each item, so
        // it is the colour the divider lines appear in.
        mViewHandler.getRecyclerView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because EventBus rejects registering the same subscriber twice, and onStart can
        // run again while the view still exists since unregistering waits for onDestroyView.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onStop keeps refresh events arriving while the
        // fragment is stopped but its view is alive.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onRefreshEvent(ChannelManageEvent event){
        // Only an event whose data is the Integer 2 triggers a refresh; the accept handler below
        // posts 1, which this check does not match.
        if(event.data instanceof Integer && ((Integer) event.data) == 2 ){
            onRefresh();
        }
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View holderView, int viewType) {
        return new ChannelMemberViewHolder(holderView);
    }

    @Override
    public RecyclerView.ItemDecoration getDivider() {
        return new RecyclerView.ItemDecoration() {
            // Computed once per decoration instance: 0.5dp converted to pixels for the current
            // screen density.
            int dividerHeight = ScreenUtil.dpToPx(0.5f);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only a bottom offset is reserved, so every row, including the last, gets the gap
                // below it.
                outRect.set(0, 0, 0, dividerHeight);
            }
        };
    }

    @Override
    public void onRefresh() {
        // Covers a refresh requested before onActivityCreated has built the request, for example
        // from an early event.
        if(request != null) {
            request.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_channel_apply_list;
    }


    /**
     * Binds one application row and handles taps on its accept and reject buttons and on the row
     * itself.
     */
    private class ChannelMemberViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<ChannelMemberApply> implements View.OnClickListener {

        private UserAvatar userAvatar;
        private UserLevelView userLevelView;
        private TextView tvName;
        private TextView tvDesc;
        private TextView tvResult;
        private TextView ivFame;
        private ImageView ivAgree;
        private ImageView ivRefuse;

        public ChannelMemberViewHolder(View itemView) {
            super(itemView);
            userAvatar = (UserAvatar) itemView.findViewById(R.id.userAvatar);
            userLevelView = (UserLevelView) itemView.findViewById(R.id.user_level);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_comic_name);
            tvResult = (TextView) itemView.findViewById(R.id.tv_result);
            ivFame = (TextView) itemView.findViewById(R.id.iv_fame);
            ivAgree = (ImageView) itemView.findViewById(R.id.iv_agree);
            ivRefuse = (ImageView) itemView.findViewById(R.id.iv_refuse);
            ivAgree.setOnClickListener(this);
            ivRefuse.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(ChannelMemberApply data) {
            // Stored so onClick acts on the application most recently bound to this recycled
            // holder.
            mData = data;
            ApplyUserInfo userInfo = data.getUser_info();
            tvDesc.setText(data.getContent());
            // Applicant details are filled only when user info is present; otherwise those views
            // keep whatever a previous binding put there.
            if (userInfo != null) {
                // The VIP flag is is_vip equal to 1, and the avatar URL is passed through
                // TPUtil.parseAvatarForSize30 first.
                userAvatar.setUserAvatar(userInfo.getIs_vip() == 1, TPUtil.parseAvatarForSize30(userInfo.getAvatar()));
                userAvatar.setIdentity(userInfo.getIdentityLevel());
                userLevelView.setLevel(userInfo.getUserLevel());
                tvName.setText(userInfo.getNickname());
                ivFame.setText(StringUtils.formatUnit(userInfo.getFame_value()));
            }
            // Status 1 shows the accept and reject buttons, while 2, 3 and 4 hide them and show a
            // fixed result text instead. Any other value changes no visibility, so a recycled row
            // keeps the previous row's state.
            switch (data.getStatus()) {
                case "1":
                    tvResult.setVisibility(View.GONE);
                    ivAgree.setVisibility(View.VISIBLE);
                    ivRefuse.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    tvResult.setVisibility(View.VISIBLE);
                    ivAgree.setVisibility(View.GONE);
                    ivRefuse.setVisibility(View.GONE);
                    tvResult.setText(mViewHandler.getActivity().getString(R.string.have_confirm));
                    break;
                case "3":
                    tvResult.setVisibility(View.VISIBLE);
                    ivAgree.setVisibility(View.GONE);
                    ivRefuse.setVisibility(View.GONE);
                    tvResult.setText(mViewHandler.getActivity().getString(R.string.comic_club_has_refused));
                    break;
                case "4":
                    tvResult.setVisibility(View.VISIBLE);
                    ivAgree.setVisibility(View.GONE);
                    ivRefuse.setVisibility(View.GONE);
                    tvResult.setText(mViewHandler.getActivity().getString(R.string.channel_apply_status));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Captured in a final local so the callbacks update the application that was tapped,
            // even if this holder is rebound to another row before the response arrives.
            final ChannelMemberApply item = mData;
            ApplyUserInfo userInfo = mData.getUser_info();
            // When the application has no user info, all taps are ignored, including the tap on
            // the row.
            if (userInfo != null) {
                switch (v.getId()) {
                    case R.id.iv_agree:
                        ChannelApi.acceptMemberApply(mData.getApply_id(), new SingleTypeCallback<Status>(mViewHandler.getActivity()) {
                            @Override
                            public void onSuccess(Status data) {
                                // The returned status is converted to its string form so setData's
                                // switch can match it; a returned 2 becomes "2", and the row then
                                // shows the have_confirm text instead of the buttons.
                                item.setStatus(data.getStatus() + "");
                                mAdapter.notifyDataSetChanged();
                                if (!StringUtil.isEmpty(data.getMessage())) {
                                    ToastUtils.show(data.getMessage());
                                }
                                // Accepting also posts a ChannelManageEvent with 1 for other
                                // subscribers, while rejecting posts nothing.
                                EventBus.getDefault().post(new ChannelManageEvent(Integer.valueOf(1)));
                            }
                            @Override
                            public void onFail(String msg) {}
                        });
                        break;
                    case R.id.iv_refuse:
                        ChannelApi.rejectMemberApply(mData.getApply_id(), new SingleTypeCallback<Status>(mViewHandler.getActivity()) {

                            @Override
                            public void onSuccess(Status data) {
                                item.setStatus(data.getStatus() + "");
                                mAdapter.notifyDataSetChanged();
                                if (!StringUtil.isEmpty(data.getMessage())) {
                                    ToastUtils.show(data.getMessage());
                                }
                            }

                            @Override
                            public void onFail(String msg) {}
                        });
                        break;
                    default:
                        // Listeners are set only on the two buttons and the row, so this branch is
                        // a tap on the row, which opens the applicant's page by user id.
                        AnotherNewActivity.open(mViewHandler.getActivity(), userInfo.getUser_id() + "");
                        break;
                }
            }
        }
    }
}
