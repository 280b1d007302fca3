/*
 * Runs the list screen that shows a user's activity detail entries inside a refresh/load-more
 * fragment. Items whose isTitle() is true render as single-text date headers, and the rest render
 * as rows with a title, an optional description and a plus-prefixed value. onRefresh creates the
 * API if needed and asks for the first page, and results come back through the callback interface
 * this class implements. A refresh replaces the list, a load-more appends to it, and onNoMoreData
 * switches loading more off. mDataList, mAdapter and mViewHandler come from the base controller
 * and are shared by all these callbacks.
 */
package com.evneren.gugu.modules.club.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.modules.club.api.GetMyActiveDetailApi;
import com.evneren.gugu.modules.club.fragment.RefreshAndLoadMoreFragment;
import com.evneren.gugu.modules.club.model.GetMyActiveDetail;
import com.evneren.gugu.modules.create.game.CreateUtils;

import java.util.List;

/**
 * Works as both the list controller and the API listener, so every request result lands on the
 * same mDataList the adapter draws.
 */
public class GetMyActiveDetailController extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreController<GetMyActiveDetail.GetMyActiveDetailItem> implements GetMyActiveDetailApi.IGetMyActiveDetailApi {
    /**
     * Null until onCreateApi runs, which happens in onActivityCreated or on the first onRefresh.
     */
    private GetMyActiveDetailApi mGetMyActiveDetailApi;

    public GetMyActiveDetailController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and entries share one item type, so a position maps straight into mDataList and
        // the isTitle flag alone picks the row kind.
        if (mDataList.get(position).isTitle()) {
            return TYPE_CONTRIBUTION_HEADER;
        }
        return TYPE_CONTRIBUTION_ITEM;
    }

    @Override
    public RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType) {
        // Any view type other than the header, including an unknown one, gets the entry holder.
        // getItemLayoutRes uses the same test, so both must change together.
        if (viewType != TYPE_CONTRIBUTION_HEADER) {
            return new GetMyActiveDetailHolder(itemView);
        }
        return new GetMyActiveDetailHolderHeaderHolder(itemView);
    }

    private void onCreateApi(){
        mGetMyActiveDetailApi = new GetMyActiveDetailApi(mViewHandler.getActivity());
        // Registering this controller routes the list results and failures back to
        // onRefreshSuccess, onLoadMoreSuccess, onNoMoreData and onFail.
        mGetMyActiveDetailApi.setGetMyActiveDetailApiCallBack(this);
    }

    @Override
    public void onRefresh() {
        // Passes zero for both resources while loading. An empty result later passes a real
        // drawable and string instead.
        mViewHandler.setEmptyViewLoading(0,0);
        // Lets a refresh work even if it arrives before onActivityCreated has created the API.
        if (mGetMyActiveDetailApi == null) onCreateApi();
        mGetMyActiveDetailApi.refreshList();
    }

    @Override
    public void onLoadMore() {
        // Relies on the API already existing from onActivityCreated or an earlier refresh.
        mGetMyActiveDetailApi.loadMoreList();
    }

    @Override
    public void onRefreshSuccess(List<GetMyActiveDetail.GetMyActiveDetailItem> activeList) {
        // Clearing before adding makes a refresh replace the rows rather than duplicate them.
        mDataList.clear();
        mDataList.addAll(activeList);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // Only a refresh that ends with no rows switches to the empty state. An empty load-more
        // page keeps the rows already shown.
        if (mDataList.size() <= 0) {
            mViewHandler.setEmptyViewLoading(R.drawable.empty_comic, R.string.weibo_null_item);
        }
    }

    @Override
    public void onLoadMoreSuccess(List<GetMyActiveDetail.GetMyActiveDetailItem> activeList) {
        mDataList.addAll(activeList);
        mAdapter.notifyDataSetChanged();
        mViewHandler.finishRefreshData();
        // Both indicators are finished because the same callback can follow a pull or a scroll.
        mViewHandler.finishLoadMoreData();
    }

    @Override
    public void onNoMoreData() {
        // Nothing in this class turns loading more back on.
        mViewHandler.setLoadMoreEnable(false);
    }

    @Override
    public void onFail(String error) {
        // The error text passed in is not shown. The trace always uses the fixed load-failed
        // string.
        CreateUtils.trace(this, "load more comic club fail", fragment.getString(R.string.h5_load_failed));
        mViewHandler.finishRefreshData();
        mViewHandler.finishLoadMoreData();
        mViewHandler.refreshDataFail();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Creating the API before calling the base keeps onLoadMore from finding it null.
        if (mGetMyActiveDetailApi == null) {
            onCreateApi();
        }
        ((RefreshAndLoadMoreFragment) getFragment()).getPtrrView().setBackgroundColor(mViewHandler.getActivity().getResources().getColor(R.color.color_f2f2f2));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private class GetMyActiveDetailHolderHeaderHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GetMyActiveDetail.GetMyActiveDetailItem> {
        private TextView textViewTitle;

        public GetMyActiveDetailHolderHeaderHolder(View rootView) {
            super(rootView);
            // The header layout's root view must itself be a TextView, or this cast fails.
            textViewTitle = (TextView) rootView;
        }

        @Override
        public void setData(GetMyActiveDetail.GetMyActiveDetailItem data) {
            textViewTitle.setText(data.getDate());
        }
    }

    private class GetMyActiveDetailHolder extends RefreshAndLoadMoreFragment.AbsRefreshAndLoadMoreItemHolder<GetMyActiveDetail.GetMyActiveDetailItem> {
        private TextView textViewValue;
        private TextView textViewDesc;
        private TextView textViewTitle;

        public GetMyActiveDetailHolder(View rootView) {
            super(rootView);
            textViewTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
            textViewDesc = (TextView) rootView.findViewById(R.id.textViewDesc);
            textViewValue = (TextView) rootView.findViewById(R.id.textViewValue);
        }

        @Override
        public void setData(GetMyActiveDetail.GetMyActiveDetailItem data) {
            // Stores the item on the row view so later code can recover it from the view.
            itemView.setTag(data);
            textViewTitle.setText(data.getTitle());
            // Both branches set visibility because holders are recycled, and a row with no
            // description must not keep an earlier row's text.
            if (!TPUtil.isStrEmpty(data.getDesc())) {
                textViewDesc.setVisibility(View.VISIBLE);
                textViewDesc.setText(data.getDesc());
            }else {
                textViewDesc.setVisibility(View.GONE);
            }
            // The value is always prefixed with a plus sign, so a value of 5 shows as "+5".
            textViewValue.setText("+"+data.getValue());
        }
    }

    //GetMyActiveDetailItem
    public final int TYPE_CONTRIBUTION_HEADER = 0;
    /**
     * These values are what getItemViewType returns and what getItemHolder and getItemLayoutRes
     * test: 0 means header and 1 means entry.
     */
    public final int TYPE_CONTRIBUTION_ITEM  = 1;

    @Override
    public int getItemLayoutRes(int viewType) {
        // Uses the same header test as getItemHolder, so a header row gets both the header layout
        // and the header holder.
        if (viewType != TYPE_CONTRIBUTION_HEADER) {
            return R.layout.recyclerview_get_my_active_detail_item;
        }
        return R.layout.recyclerview_get_my_active_detail_header_item;
    }
}
