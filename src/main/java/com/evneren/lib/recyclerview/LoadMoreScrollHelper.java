/*
 * Scroll listener that requests more data when a RecyclerView comes to rest with its last item
 * visible. A request sets loading, which blocks further requests until loadComplete clears it. A
 * 200 ms window after each request or completion also suppresses repeats.
 */
package com.evneren.lib.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.evneren.lib.core.common.LogUtils;

/**
 * 加载更多滚动辅助类
 */
public final class LoadMoreScrollHelper extends RecyclerView.OnScrollListener {
    private boolean enableLoadMore = true;
    private boolean loading = false;

    @Nullable
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Time of the last trigger or completion. The initial -1 lets the first check pass the 200 ms
     * window.
     */
    private long lastLoadMoreTime = -1;

    /**
     * 加载完毕
     */
    public void loadComplete() {
        // The time is stamped only if a load was running, so calling this while idle does not
        // start the window.
        if (loading) {
            lastLoadMoreTime = System.currentTimeMillis();
        }
        loading = false;
    }

    /**
     * 启用底部加载更多
     */
    public void enableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    /**
     * 滚动到底部回调
     */
    public void setOnLoadMoreListener(@Nullable OnLoadMoreListener loadMoreListener) {
        onLoadMoreListener = loadMoreListener;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Only the idle state is checked, so a fling triggers at most once, when it stops, rather
        // than on every scroll event.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkOnScrollToEdge(recyclerView);
        }
    }

    public void checkOnScrollToEdge(@NonNull RecyclerView recyclerView) {
        if (enableLoadMore && !loading && onLoadMoreListener != null
                && recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
            final long time = System.currentTimeMillis() - lastLoadMoreTime;
            if (time < 200) {
                return;
            }

            final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            boolean isScrollToEdge = false;

            // GridLayoutManager extends LinearLayoutManager and is handled by this branch too. The
            // edge is reached when the last visible position reaches the last index, e.g. position
            // 19 with 20 items.
            if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    isScrollToEdge = true;
                }

            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                final StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                final int lastVisibleItemPosition = findLastPosition(staggeredGridLayoutManager);
                if (lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
                    isScrollToEdge = true;
                }
            } else {
                LogUtils.e("Unsupported LayoutManager: " + (layoutManager != null ? layoutManager.getClass().getName() : null));
            }

            if (isScrollToEdge) {
                lastLoadMoreTime = System.currentTimeMillis();
                loading = true;
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Returns the largest of the per-span last visible positions, because spans end at different
     * items. For example, spans [7, 9, 8] give 9.
     */
    private static int findLastPosition(@NonNull StaggeredGridLayoutManager layoutManager) {
        final int[] into = new int[layoutManager.getSpanCount()];
        layoutManager.findLastVisibleItemPositions(into);
        int last = into[0];
        for (int position : into) {
            if (position > last) {
                last = position;
            }
        }
        return last;
    }
}
