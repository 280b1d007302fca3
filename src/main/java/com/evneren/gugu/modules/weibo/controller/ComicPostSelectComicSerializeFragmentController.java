/*
 * Shows serialize works as a paged, pull-to-refresh list and returns the tapped one to the calling
 * activity. onActivityCreated builds the PagingRequest and a callback that replaces mDataList on
 * refresh, appends to it on load more, and turns load-more off when a page comes back short.
 * onRefresh and onLoadMore then drive that request. Each row holder keeps its bound item, so a tap
 * either refuses a disabled work with a toast or sets the item's type and finishes the activity
 * with it as the result. The class is deprecated and is extended by the plays variant.
 */
package com.evneren.gugu.modules.weibo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.evneren.gugu.R;
import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.common.api.core.interfaces.ISingleTypeRefreshAndLoadMoreDataRefRule;
import com.evneren.gugu.common.api.core.model.ApiResult;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.data.model.vip.VipProductionData;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;

import java.util.List;

@Deprecated
public class ComicPostSelectComicSerializeFragmentController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<VipProductionData> {
    /**
     * Created in onActivityCreated and null until then. It is protected so a subclass can add body
     * parameters after super.onActivityCreated returns.
     */
    protected PagingRequest pagingRequest;

    public ComicPostSelectComicSerializeFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHandler.getRecyclerView().setBackgroundResource(R.color.color_f2f2f2);
        SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>> callback = new SingleTypeRefreshAndLoadMoreCallback<List<VipProductionData>>() {
            @Override
            protected void onRefreshDataSuccess(List<VipProductionData> data) {
                // Refresh replaces the whole list, then shows the empty view if the page had no
                // items.
                mDataList.clear();
                mDataList.addAll(data);
                mViewHandler.finishRefreshData();
                mAdapter.notifyDataSetChanged();
                if (data == null || data.size() == 0) {
                    mViewHandler.setEmptyViewLoading(R.drawable.kzt_1, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<VipProductionData> data) {
                // Load-more appends to the existing items without clearing them.
                mDataList.addAll(data);
                mViewHandler.finishLoadMoreData();
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.setLoadMoreEnable(false);
            }
        };
        callback.setRule(new ISingleTypeRefreshAndLoadMoreDataRefRule<List<VipProductionData>>() {
            @Override
            public List<VipProductionData> parseToTargetData(ApiResult apiResult) {
                return apiResult.getSuccessList(new TypeToken<List<VipProductionData>>() {
                }.getType(), "list");
            }

            @Override
            public boolean isNoMoreData(@Nullable List<VipProductionData> data) {
                // With a page size of 10, a full page of 10 keeps load-more on. A page of 7, or a
                // null page, counts as the last page and triggers onNoMoreData.
                return data == null || data.size() < pagingRequest.getPageSize();
            }
        });
        // Type "3" matches TYPE_COMIC_SERIALIZE. The body parameters and the listener are attached
        // here, before any refresh or loadMore can use the request.
        pagingRequest = new PagingRequest(mViewHandler.getActivity(), "?m=Api&c=ShareObj&a=get_share_group_list")
                .setPageSize(10)
                .setMethod(1)
                .addBodyParams("type", "3")
                .setListener(callback);
    }

    @Override
    public int getItemLayoutRes(int viewType) {
        return R.layout.item_comic_post_select_comic_serialize;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        return new ComicPostSelectComicSerializeViewHolder(itemView);
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh that arrives before onActivityCreated has created the request.
        if (pagingRequest != null) {
            pagingRequest.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        pagingRequest.loadMore();
    }

    protected class ComicPostSelectComicSerializeViewHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<VipProductionData> implements View.OnClickListener {
        private SimpleDraweeView sdvImg;
        private TextView tvTitle;
        private TextView tvWorkNum;
        private TextView tvLikeNum;

        public ComicPostSelectComicSerializeViewHolder(View itemView) {
            super(itemView);
            sdvImg = (SimpleDraweeView) itemView.findViewById(R.id.iv_img);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvWorkNum = (TextView) itemView.findViewById(R.id.tv_works_num);
            tvLikeNum = (TextView) itemView.findViewById(R.id.tv_like_num);
            itemView.setOnClickListener(this);
        }

        @Override
        public void setData(VipProductionData data) {
            // mData is kept here because onClick reads it after binding.
            mData = data;
            sdvImg.setImageURI(TPUtil.parseImg(mData.getObj_img(), 113, 72));
            tvTitle.setText(data.getObj_title());
            tvWorkNum.setText(mViewHandler.getActivity().getString(R.string.reward_publish_choose_works_item_serial_count_works, data.getObj_content_num()));
            tvLikeNum.setText(data.getObj_likes() + "");
        }

        @Override
        public void onClick(View v) {
            // A disabled work (getDisable() == 1) only shows a toast; the activity stays open and
            // no result is set.
            if (mData.getDisable() == 1) {
                //弹个disable的toast
                ToastUtil.makeToast(mViewHandler.getActivity().getString(R.string.activity_comic_post_select_serialize_disable_toast));
            } else {
                // Type 3 tags the item as a comic serialize. It is then returned under
                // "extra_data" with RESULT_OK, and the activity is closed.
                mData.setType(3);
                Intent intent = new Intent();
                intent.putExtra("extra_data", mData);
                mViewHandler.getActivity().setResult(Activity.RESULT_OK, intent);
                mViewHandler.getActivity().finish();
            }
        }
    }
}
