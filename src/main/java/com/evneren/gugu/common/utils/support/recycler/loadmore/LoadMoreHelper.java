package com.evneren.gugu.common.utils.support.recycler.loadmore;

import android.support.v7.widget.RecyclerView;

/**
 * Watches a RecyclerView and tells the listener to load more when a scroll stops at the end of the
 * list (bottom, or right for a horizontal list).
 */
public class LoadMoreHelper {
    private ILoadMoreListener listener;

    public LoadMoreHelper(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE && listener != null && atEnd(recyclerView)) {
                    listener.onLoadMore();
                }
            }
        });
    }

    public void setListener(ILoadMoreListener listener) {
        this.listener = listener;
    }

    private static boolean atEnd(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getItemCount() == 0) {
            return false;
        }
        if (layoutManager.canScrollHorizontally()) {
            return !recyclerView.canScrollHorizontally(1);
        }
        return !recyclerView.canScrollVertically(1);
    }
}
