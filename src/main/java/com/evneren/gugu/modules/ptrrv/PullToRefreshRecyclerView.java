package com.evneren.gugu.modules.ptrrv;

import java.io.Serializable;
import java.util.List;

public class PullToRefreshRecyclerView implements Serializable {
    //@@PullToRefreshRecyclerView
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView recyclerView;
    private boolean swipeEnable;
    private AnotherActivity onRefreshListener;
    private AnotherActivity pagingableListener;
    private int loadMoreCount;
    private int colorSchemeResources;
    private AnotherProductionRecyclerAdapter adapter;
    private RecyclerViewLoadMoreView loadMoreFooter;
    private int visibility;
    private <anonymous IRefreshListener> refreshListener;
    private ComicLoadingWidget emptyView;
    private <anonymous ILodeMoreListener> lodeMoreListener;
    private boolean refreshing;

    public RecyclerView.LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setOnRefreshListener(AnotherActivity onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    public void setPagingableListener(AnotherActivity pagingableListener) {
        this.pagingableListener = pagingableListener;
    }

    public void setLoadMoreCount(int loadMoreCount) {
        this.loadMoreCount = loadMoreCount;
    }

    public void setColorSchemeResources(int colorSchemeResources) {
        this.colorSchemeResources = colorSchemeResources;
    }

    public void setAdapter(AnotherProductionRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setLoadMoreFooter(RecyclerViewLoadMoreView loadMoreFooter) {
        this.loadMoreFooter = loadMoreFooter;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }

    public void setRefreshListener(<anonymous IRefreshListener> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setEmptyView(ComicLoadingWidget emptyView) {
        this.emptyView = emptyView;
    }

    public void setLodeMoreListener(<anonymous ILodeMoreListener> lodeMoreListener) {
        this.lodeMoreListener = lodeMoreListener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }
    //@@end PullToRefreshRecyclerView
}
