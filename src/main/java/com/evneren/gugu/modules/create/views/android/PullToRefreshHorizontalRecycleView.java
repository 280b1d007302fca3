/*
 * Wraps a horizontally laid out RecyclerView so the pull-to-refresh base can detect pulls from the
 * left and right ends. The base class asks isReadyForPullStart and isReadyForPullEnd whether the
 * list sits at an edge. Both answer from the LinearLayoutManager's first or last visible position
 * plus the edge of the relevant child view. Both treat a missing or empty adapter as ready.
 */
package com.evneren.gugu.modules.create.views.android;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 横向拉动刷新自定义RecycleView
 */

public class PullToRefreshHorizontalRecycleView extends PullToRefreshBase<RecyclerView> {
    final boolean DEBUG = false;
    private final String LOG_TAG = "RefreshHRecycleView";

    public PullToRefreshHorizontalRecycleView(Context context) {
        super(context);
    }

    public PullToRefreshHorizontalRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshHorizontalRecycleView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullToRefreshHorizontalRecycleView(Context context, Mode mode, AnimationStyle animStyle) {
        super(context, mode, animStyle);
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        // Makes the base class measure pulls along the x axis, which matches the horizontal layout
        // manager built below.
        return Orientation.HORIZONTAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        // The attrs are not applied to the RecyclerView; only the context and a horizontal
        // LinearLayoutManager are set.
        RecyclerView horizontalRecycleView = new RecyclerView(context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        horizontalRecycleView.setLayoutManager(layoutManager);
        return horizontalRecycleView;
    }

    /**
     * Forwarded to the inner RecyclerView, because the wrapper itself is not a RecyclerView.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decor) {
        getRefreshableView().addItemDecoration(decor);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    /**
     * 判断RecyclerView是否滑动到了最后一条数据，然后如果是，就返回True
     *
     * 说明：判断RecyclerView是否滑动到最后一条数据，需要同时满足两个条件
     * 1.最后一条可见条目的位置 >= adapter.getItemCount() - 2
     * 2.最后一条可见item view 的右侧 <= RecyclerView的右侧
     */
    private boolean isLastItemVisible() {
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        // With no items both edges count as reached, so a pull can start from either side of an
        // empty list.
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else {
            // Example: 10 items give itemCount 9, so the check passes once the last visible
            // position is 8 or 9, that is, the second-to-last or last item.
            int itemCount = adapter.getItemCount() - 1;
            int LastItemVisibleIndex = this.getLastVisiblePosition();

            if (LastItemVisibleIndex >= itemCount - 1) {
                // Calculate the index from the adapter's view
                final int lvPosition = LastItemVisibleIndex - this.getFirstVisiblePosition();
                final View childIndex = this.getRefreshableView().getChildAt(lvPosition);
                if (null != childIndex) {
                    return childIndex.getRight() <= getRefreshableView().getRight();
                }
            }
        }
        return false;
    }

    private int getFirstVisiblePosition() {
        // Falls back to 0 when the layout manager is not a LinearLayoutManager, and
        // getLastVisiblePosition does the same.
        int position = 0;
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            position = linearLayoutManager.findFirstVisibleItemPosition();
        }
        return position;
    }

    private int getLastVisiblePosition() {
        int position = 0;
        RecyclerView.LayoutManager layoutManager = getRefreshableView().getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            position = linearLayoutManager.findLastVisibleItemPosition();
        }
        return position;
    }

    /**
     * 判断第一条子View是否完全显示，通过该方法，判断当前RecyclerView是否显示在最左侧.
     *
     * 满足两个条件：
     * 1.第一条可见条目的位置 <= 1
     * 2.第一个子View的左侧 >= RecyclerView的左侧
     */
    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter adapter = getRefreshableView().getAdapter();
        if (null == adapter || adapter.getItemCount() == 0) {
            return true;
        } else if (this.getFirstVisiblePosition() <= 1) {
            // Child 0 is the leftmost attached view. Because first positions 0 and 1 both pass the
            // check above, the start can count as reached when item 1 is the leftmost child and
            // its left edge is in view.
            final View firstVisibleChild = this.getRefreshableView().getChildAt(0);
            if (firstVisibleChild != null) {
                return firstVisibleChild.getLeft() >= this.getRefreshableView().getLeft();
            }
        }
        return false;
    }
}
