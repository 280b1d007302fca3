/*
 * Drives one tab of the square messages: a paged list of the user's reward answers inside
 * RefreshAndLoadMoreFragment. The answer API request is built in onActivityCreated. onRefresh and
 * onLoadMore ask it for pages and pass this controller as the callback. The callbacks then fill
 * mDataList and tell the view handler to stop its refresh or load-more state. Each row shows the
 * answer, its time, whether it was accepted and an unread dot.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.new_offer_reward.NewOfferRewardAnswerDetailActivity;
import com.evneren.gugu.modules.weibo.domain.SquareMessageAnswer;

import java.util.List;

/**
 * Controller for the list of my reward answers. Tapping a row opens the answer and clears its
 * unread mark.
 */
public class SquareMessageAnswerFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SquareMessageAnswer>
        implements IRefreshAndLoadMoreApiCallback.IListCallback<List<SquareMessageAnswer>> {

    /**
     * Null until onActivityCreated runs.
     */
    private IRefreshAndLoadMoreApiCallback request;

    public SquareMessageAnswerFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        request = ApiProviders.provideSquareMessageAnswerApi(mViewHandler.getActivity());
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View v, int viewType) {
        return new AnswerItemHolder(v);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_square_message_answer;
    }

    @Override
    public void onRefresh() {
        // A refresh is requested only once the adapter exists.
        if (mAdapter != null) {
            request.refresh(this);
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore(this);
    }

    @Override
    public void onRefreshDataSuccess(@Nullable List<SquareMessageAnswer> data) {
        // A refresh replaces the whole list. An empty or null page leaves the list empty and shows
        // the empty_ty image.
        mDataList.clear();
        if (data != null && data.size() > 0) {
            mDataList.addAll(data);
        }
        mViewHandler.finishRefreshData();
        mAdapter.notifyDataSetChanged();
        if (data == null || data.size() == 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_ty, 0);
        }
    }

    @Override
    public void onLoadMoreDataSuccess(@Nullable List<SquareMessageAnswer> data) {
        // A load-more page is appended; an empty or null page adds nothing but still ends the
        // loading state.
        if (data != null && data.size() > 0) {
            mDataList.addAll(data);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        // Refresh and load-more failures both end in refreshDataFail; the message is not shown.
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Turns off load-more once the server reports the last page.
        mViewHandler.setLoadMoreEnable(false);
    }

    private class AnswerItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SquareMessageAnswer> implements View.OnClickListener {
        private TextView tvContent;
        private TextView tvTime;
        private TextView tvStatus;
        private View redDot;

        AnswerItemHolder(View itemView) {
            super(itemView);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvStatus = itemView.findViewById(R.id.tv_status);
            redDot = itemView.findViewById(R.id.tv_red_dot);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(SquareMessageAnswer data) {
            mData = data;
            tvContent.setText(data.getContent());
            tvTime.setText(data.getShow_time());
            // is_accept 1 shows the accepted text; any other value shows not accepted.
            tvStatus.setText(data.getIs_accept() == 1 ? R.string.square_message_answer_accepted : R.string.square_message_answer_not_accepted);
            redDot.setVisibility(data.getUnread() == 1 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Opens the answer first, then clears the unread flag on the in-memory item. Only this
            // row is redrawn, and its dot disappears.
            NewOfferRewardAnswerDetailActivity.open(mViewHandler.getActivity(), mData.getAnswer_id());
            if (mData.getUnread() == 1) {
                mData.setUnread(0);
                mAdapter.notifyItemChanged(getAdapterPosition());
            }
        }
    }
}
