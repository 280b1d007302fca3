/*
 * Fills an inherited refresh-and-load-more list with the current user's applications of type 2.
 * The request and its callback are built once in onActivityCreated and stored in the base
 * controller's request field. A refresh replaces the rows, a load-more appends them, and running
 * out of data switches load-more off.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.UserApplyList;

import java.util.List;

public class ChannelContributeDramaFragmentController extends ChannelContributeListFragmentController {

    public ChannelContributeDramaFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback is created once here, so every refresh and load-more through request goes
        // through the same handlers.
        request = ChannelApi.getUserApplyList(2,new SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>>(){
            @Override
            protected void onRefreshDataSuccess(List<UserApplyList> data) {
                // A refresh replaces all rows. An empty page shows the empty view with zero
                // resource ids.
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                if (data.size() == 0) {
                    mViewHandler.emptyData(0, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<UserApplyList> data) {
                // Pages are appended without removing duplicates; the adapter is redrawn in full.
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();
            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String errorMsg) {
                // The base handling runs first; then both refresh and load-more indicators are
                // stopped and the failure state is shown.
                super.onFail(e, errorMsg);
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();
                mViewHandler.refreshDataFail();
            }
        });
    }
}
