/*
 * Supplies what a refresh-and-load-more list dialog needs: optional head and foot views, its width
 * and height in dp and its gravity, and the layout manager and divider. It also supplies the items
 * with their view types, layouts, data and holders, the colours, and the refresh and load-more
 * callbacks.
 */
package com.evneren.gugu.modules.comment.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneren.gugu.modules.comment.adapter.RefreshAndLoadMoreListAdapter;

/**
 * What a refresh-and-load-more list dialog shows: its size and place, its list and its items.
 */
public interface IRefreshAndLoadMoreListDialogData {

    View getHeadView();

    View getFootView();

    int getDialogWidthDp();

    int getDialogHeightDp();

    int getDialogGravity();

    RecyclerView.LayoutManager getLayoutManager();

    RecyclerView.ItemDecoration getDivider();

    int getLimitSizeToGetMoreData();

    int getItemViewType(int position);

    int getItemCount();

    /**
     * Takes a view type as returned by getItemViewType, not a position.
     */
    int getItemLayoutRes(int viewType);

    Object getItemData(int position);

    /**
     * Builds the holder for an item view already inflated from the layout of that type.
     */
    RefreshAndLoadMoreListAdapter.AbsRefreshAndLoadMoreItemHolder getItemHolder(View itemView, int viewType);

    void onRefresh();

    void onLoadMore();

    int getRecyclerViewBgColorRes();

    int getEmptyViewBgColorRes();

    void setPresenter(IRefreshAndLoadMoreListDialogPresenter presenter);
}
