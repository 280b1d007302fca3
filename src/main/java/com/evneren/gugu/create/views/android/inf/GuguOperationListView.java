/*
 * Contract for a paged list of T: data can be added, re-added, removed singly, by list or all at
 * once, then a change notice can be sent; refresh and load-more are opened, closed, flagged and
 * given listeners; page number and size are read back.
 */
package com.evneren.gugu.create.views.android.inf;

import android.support.v4.widget.SwipeRefreshLayout;

import com.evneren.gugu.create.views.android.adapter.BucketListAdapter;

import java.util.List;

/**
 * What the editor's resource grids offer: their data, refreshing and loading more.
 */
public interface GuguOperationListView<T> {
    void addData(List<T> list);

    void addData(T entity);

    void addReData(List<T> list);

    void remove(T entity);

    void removes(List<T> list);

    void removeAll();

    void notifyDataSetChanged();

    void closeRefresh();

    void closeLoadMore();

    void openLoadMore();

    void disableRefresh();

    void enableRefresh();

    void setOnLoadMoreListener(BucketListAdapter.LoadMoreListener listener);

    void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener);

    void setIsLoadMore(boolean is);

    boolean getIsLoadMore();

    void setIsRefresh(boolean is);

    boolean getIsRefresh();

    int getPageNumber();

    int getSize();
}
