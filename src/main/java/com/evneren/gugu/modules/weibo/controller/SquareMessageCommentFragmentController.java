/*
 * Drives one tab of the square messages: a paged list of comments on the user's reward answers
 * inside RefreshAndLoadMoreFragment. The comment API request is built in onActivityCreated.
 * onRefresh and onLoadMore ask it for pages with this controller as the callback. The callbacks
 * fill mDataList and end the view handler's refresh or load-more state. Each row shows the
 * commenter's avatar, nickname, comment and time.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.ApiProviders;
import com.evneren.gugu.common.api.core.callback.IRefreshAndLoadMoreApiCallback;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.another.AnotherNewActivity;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.weibo.domain.SquareMessageComment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * Controller for the comment messages on my reward answers. Tapping the avatar opens the
 * commenter's page.
 */
public class SquareMessageCommentFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<SquareMessageComment>
        implements IRefreshAndLoadMoreApiCallback.IListCallback<List<SquareMessageComment>> {

    /**
     * Null until onActivityCreated runs.
     */
    private IRefreshAndLoadMoreApiCallback request;

    public SquareMessageCommentFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        request = ApiProviders.provideSquareMessageCommentApi(mViewHandler.getActivity());
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View v, int viewType) {
        return new CommentItemHolder(v);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_square_message_comment;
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
    public void onRefreshDataSuccess(@Nullable List<SquareMessageComment> data) {
        // A refresh replaces the whole list; when the page is null or empty, the empty_ty image is
        // shown instead of rows.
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
    public void onLoadMoreDataSuccess(@Nullable List<SquareMessageComment> data) {
        // A load-more page is appended; a null or empty page adds nothing but still ends the
        // loading state.
        if (data != null && data.size() > 0) {
            mDataList.addAll(data);
        }
        mViewHandler.finishLoadMoreData();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailed(@NonNull String message) {
        // Both refresh and load-more failures end in refreshDataFail, and the message is dropped.
        mViewHandler.refreshDataFail();
    }

    @Override
    public void onNoMoreData() {
        // Disables load-more after the last page.
        mViewHandler.setLoadMoreEnable(false);
    }

    private class CommentItemHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<SquareMessageComment> implements View.OnClickListener {
        private SimpleDraweeView sdvAvatar;
        private TextView tvName;
        private TextView tvContent;
        private TextView tvTime;

        CommentItemHolder(View itemView) {
            super(itemView);
            sdvAvatar = itemView.findViewById(R.id.sdv_avatar);
            tvName = itemView.findViewById(R.id.tv_name);
            tvContent = itemView.findViewById(R.id.tv_content);
            tvTime = itemView.findViewById(R.id.tv_time);
            // Only the avatar takes clicks; the rest of the row does not.
            sdvAvatar.setOnClickListener(this);
        }

        @Override
        public void setData(SquareMessageComment data) {
            mData = data;
            // The avatar URL is converted to its 45-size variant before loading.
            sdvAvatar.setImageURI(TPUtil.parseAvatarForSize45(data.avatar));
            tvName.setText(data.nickname);
            tvContent.setText(data.content);
            tvTime.setText(data.createdTime);
        }

        @Override
        public void onClick(View v) {
            // A comment with a null or empty senderId has no page to open, so the tap does
            // nothing.
            if (!TextUtils.isEmpty(mData.senderId)) {
                AnotherNewActivity.open(mViewHandler.getActivity(), mData.senderId);
            }
        }
    }
}
