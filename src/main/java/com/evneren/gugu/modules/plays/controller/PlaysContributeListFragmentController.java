/*
 * Contributed-plays list built on the shared grid controller: it makes one paging request with the
 * inherited callback and answers to PlaysTagEvents carrying "contribute".
 */
package com.evneren.gugu.modules.plays.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evneren.gugu.common.api.core.PagingRequest;
import com.evneren.gugu.modules.plays.api.PlaysApi;

public class PlaysContributeListFragmentController extends AbsPlaysTagListFragmentController {
    private PagingRequest request;

    public PlaysContributeListFragmentController(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created after super so that the callback already exists; category is set so that
        // "contribute" events trigger a refresh.
        request = PlaysApi.getDramaContributeList(mViewHandler.getActivity(),callback);
        category = "contribute";
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Guards against a refresh arriving before onActivityCreated has built the request.
        if (request != null) {
            request.refresh();
        }
    }

    @Override
    public void onLoadMore() {
        request.loadMore();
    }

}
