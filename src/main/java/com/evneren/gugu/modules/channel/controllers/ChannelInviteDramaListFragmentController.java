/*
 * Reuses the invite list's rows, adapter and paging actions but loads a different invite list by
 * passing 2 to ChannelApi.getUserInviteList. The base class's onActivityCreated runs first and
 * builds its own request. The request built here then replaces it, so later refresh and load-more
 * calls page this list.
 */
package com.evneren.gugu.modules.channel.controllers;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.api.core.callback.SingleTypeRefreshAndLoadMoreCallback;
import com.evneren.gugu.modules.channel.api.ChannelApi;
import com.evneren.gugu.modules.channel.domain.UserApplyList;

import java.util.List;

@SuppressWarnings("unchecked")
public class ChannelInviteDramaListFragmentController extends ChannelInviteListFragmentController{


    public ChannelInviteDramaListFragmentController(Fragment mViewHandler) {
        super(mViewHandler);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Assigning request after super.onActivityCreated matters, because the base class assigns
        // its type-0 request there. onRefresh and onLoadMore act on whichever request is stored
        // last.
        request = ChannelApi.getUserInviteList(2, new SingleTypeRefreshAndLoadMoreCallback<List<UserApplyList>>() {
            @Override
            protected void onRefreshDataSuccess(List<UserApplyList> data) {
                // A refresh replaces the whole list. Clearing first stops rows from an earlier
                // page set from staying in front of the new data.
                mDataList.clear();
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();

                // An empty first page triggers the empty-state view. A non-empty page skips this,
                // so the list alone is shown.
                if(data.size() == 0){
                    mViewHandler.emptyData(0, 0);
                }
            }

            @Override
            protected void onLoadMoreDataSuccess(List<UserApplyList> data) {
                // Later pages are appended after the rows that are already loaded.
                mDataList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mViewHandler.finishLoadMoreData();

            }

            @Override
            protected void onNoMoreData() {
                mViewHandler.finishLoadMoreData();
                // After the last page, load-more is switched off so scrolling to the bottom stops
                // requesting pages.
                mViewHandler.setLoadMoreEnable(false);
            }

            @Override
            public void onFail(Exception e, String msg) {
                super.onFail(e, msg);
                // Both spinners are stopped on failure, because the callback does not know whether
                // a refresh or a load-more failed.
                mViewHandler.finishRefreshData();
                mViewHandler.finishLoadMoreData();

                mViewHandler.refreshDataFail();
            }
        });
    }
}
