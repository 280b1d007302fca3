package com.evneren.lib.recyclerview;

/**
 * Load more listener
 */
public interface OnLoadMoreListener {
    /** Load more data */
    void onLoadMore();
}
