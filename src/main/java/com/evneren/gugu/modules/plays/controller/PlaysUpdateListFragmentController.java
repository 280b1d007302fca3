/*
 * Recently updated plays list built on the shared grid controller: it makes one paging request
 * with the inherited callback and refreshes on PlaysTagEvents carrying "update".
 */
package com.evneren.gugu.modules.plays.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.modules.plays.api.PlaysApi;

public class PlaysUpdateListFragmentController extends AbsPlaysTagListFragmentController {
    private PagingRequest request;
    public PlaysUpdateListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built after super so that the inherited callback exists; "update" is the key that
        // PlaysTagEvents must carry to trigger a refresh.
        request = PlaysApi.getUpdateDramaGroupList(mViewHandler.getActivity(),callback);
        category = "update";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Runs after super, which has already turned pull-to-refresh off.
        request.refresh();
    }

    @Override
    public void onLoadMore() {
        // Uses the same request object, so the next page follows the last refresh.
        request.loadMore();
    }
}
