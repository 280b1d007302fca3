package com.evneren.gugu.modules.ptrrv.loadmore;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The footer a {@link com.evneren.gugu.modules.ptrrv.PullToRefreshRecyclerView} draws under its last
 * item while it loads more: it leaves room below the list and a subclass draws into it.
 */
public class BaseLoadMoreView extends RecyclerView.ItemDecoration {

    private final RecyclerView mRecyclerView;
    private final int mLoadMorePadding;
    private String mLoadmoreString = "";
    private boolean mShowing;

    public BaseLoadMoreView(Context context, RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        mLoadMorePadding = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public int getLoadMorePadding() {
        return mLoadMorePadding;
    }

    public String getLoadmoreString() {
        return mLoadmoreString;
    }

    public void setLoadmoreString(String loadmoreString) {
        mLoadmoreString = loadmoreString;
    }

    public void setShowing(boolean showing) {
        mShowing = showing;
        mRecyclerView.invalidateItemDecorations();
    }

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (mShowing && parent.getAdapter() != null && position == parent.getAdapter().getItemCount() - 1) {
            outRect.set(0, 0, 0, mLoadMorePadding);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mShowing && parent.getChildCount() > 0) {
            onDrawLoadMore(c, parent);
        }
    }

    /** Draws the footer; the last child of parent is the list's last shown item. */
    protected void onDrawLoadMore(Canvas canvas, RecyclerView parent) {
    }
}
