/*
 * Puts a RecyclerView built in code inside a ChuManRefreshLayout, turns off the layout's own
 * load-more, and triggers loading from a scroll check instead. The inner scroll listener forwards
 * events to one OnScrollListener. When the end is near, it sets mLoading and calls the
 * PagingableListener. onFinishLoading or setOnRefreshComplete must clear mLoading before another
 * load can start. An adapter data observer and onFinishLoading switch between the empty view and
 * the list.
 */
package com.evneren.gugu.modules.ptrrv;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshLayout;
import com.evneren.gugu.modules.ptrrv.loadmore.BaseLoadMoreView;

/**
 * A recycler view inside a pull-to-refresh layout. Pulling down refreshes; scrolling to within
 * the load-more count of the end asks the {@link PagingableListener} for more, until
 * onFinishLoading says there is no more. An empty view replaces the list while it has no items.
 */
public class PullToRefreshRecyclerView extends ChuManRefreshLayout {

    /**
     * Called once per load. It is not called again until onFinishLoading or setOnRefreshComplete
     * clears the loading state.
     */
    public interface PagingableListener {
        void onLoadMoreItems();
    }

    /**
     * Besides the raw events, each scroll also reports the first visible position, the child count
     * and the item count.
     */
    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView recyclerView, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);

        void onScroll(RecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private final RecyclerView mRecyclerView;
    private PagingableListener mPagingableListener;
    private OnScrollListener mOnScrollListener;
    private BaseLoadMoreView mLoadMoreFooter;
    private View mEmptyView;
    /**
     * By default, more is requested when 10 or fewer items remain past the last visible one.
     */
    private int mLoadMoreCount = 10;
    /**
     * Starts true so the first scroll near the end loads. onFinishLoading with false stops further
     * loads.
     */
    private boolean mHasMore = true;
    /**
     * True from a load request until onFinishLoading or setOnRefreshComplete.
     */
    private boolean mLoading;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        // Default layout manager, which setLayoutManager replaces.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Turns off the parent layout's load-more, so only the scroll check below triggers
        // loading.
        setEnableLoadmore(false);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(recyclerView, newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // With no layout manager the item count is 0, which blocks loading.
                int total = manager == null ? 0 : manager.getItemCount();
                // Managers that are not a LinearLayoutManager report position 0, so the check
                // measures from the top of the list.
                int first = manager instanceof LinearLayoutManager ? ((LinearLayoutManager) manager).findFirstVisibleItemPosition() : 0;
                int visible = recyclerView.getChildCount();
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrolled(recyclerView, dx, dy);
                    mOnScrollListener.onScroll(recyclerView, first, visible, total);
                }
                // Example: total 30, first 12 and visible 8 leave 30 - 20 = 10 items, which is
                // within the default 10, so a downward scroll loads; first 11 leaves 11 and does
                // not. dy > 0 limits loading to downward scrolls, and total > 0 keeps an empty
                // list from asking.
                if (!mLoading && mHasMore && mPagingableListener != null && total > 0
                        && total - (first + visible) <= mLoadMoreCount && dy > 0) {
                    // Set before the call, so an onFinishLoading made synchronously inside the
                    // callback is not overwritten.
                    mLoading = true;
                    if (mLoadMoreFooter != null) {
                        mLoadMoreFooter.setShowing(true);
                    }
                    mPagingableListener.onLoadMoreItems();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return mRecyclerView.getLayoutManager();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
        if (adapter != null) {
            // Only changes, inserts and removes can alter the item count, so only they refresh the
            // empty view.
            adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    updateEmptyView();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    updateEmptyView();
                }
            });
        }
        // Checked right away, because the new adapter may already hold items or be null.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        // The old empty view is removed only if this layout holds it, so a view placed elsewhere
        // is left alone.
        if (mEmptyView != null && mEmptyView != emptyView && mEmptyView.getParent() == this) {
            removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        // A view that already has a parent is used where it is, not moved here.
        if (emptyView != null && emptyView.getParent() == null) {
            addView(emptyView);
        }
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView == null) {
            return;
        }
        // A missing adapter counts as empty.
        boolean empty = mRecyclerView.getAdapter() == null || mRecyclerView.getAdapter().getItemCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        // Within this method, the list and the empty view are shown in turn.
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** Whether pulling down refreshes. */
    public void setSwipeEnable(boolean enable) {
        setEnableRefresh(enable);
    }

    /**
     * Adapts SwipeRefreshLayout's listener to the layout's IRefreshListener. The listener is
     * called without a null check when a refresh happens.
     */
    public void setOnRefreshListener(final SwipeRefreshLayout.OnRefreshListener listener) {
        setRefreshListener(new IRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    /** The header is the pull-down indicator; without it the list starts at the top edge. */
    public void removeHeader() {
        // Sets the header height to zero instead of removing a view.
        setHeaderHeight(0);
    }

    /** The pull indicator of this layout draws in the app's own colours, so the colours are not used. */
    public void setColorSchemeResources(int... colorResIds) {
    }

    public void setPagingableListener(PagingableListener listener) {
        mPagingableListener = listener;
    }

    /**
     * Replaces the held listener, so a second call drops the first.
     */
    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** How close to the end (in items) scrolling asks for more. */
    public void setLoadMoreCount(int count) {
        // Example: 3 asks for more only when 3 or fewer items lie past the last visible one, and 0
        // waits until the last item is visible.
        mLoadMoreCount = count;
    }

    public void setLoadMoreFooter(BaseLoadMoreView footer) {
        // The old footer decoration is removed first so that only one footer draws.
        if (mLoadMoreFooter != null) {
            mRecyclerView.removeItemDecoration(mLoadMoreFooter);
        }
        mLoadMoreFooter = footer;
        if (footer != null) {
            // The footer is an item decoration, not an adapter item, so item counts and positions
            // stay unchanged.
            mRecyclerView.addItemDecoration(footer);
        }
    }

    /** Ends a load: hasMoreItems says whether scrolling on may ask for more. */
    public void onFinishLoading(boolean hasMoreItems, boolean needSetSelection) {
        mLoading = false;
        // false stops paging until a later onFinishLoading with true. A refresh does not reset
        // this flag.
        mHasMore = hasMoreItems;
        if (mLoadMoreFooter != null) {
            mLoadMoreFooter.setShowing(false);
        }
        // Jumps to the top only when there is at least one item.
        if (needSetSelection && mRecyclerView.getAdapter() != null && mRecyclerView.getAdapter().getItemCount() > 0) {
            mRecyclerView.scrollToPosition(0);
        }
        // Rechecked here, so the empty state also follows each finished load.
        updateEmptyView();
    }

    /** Ends a refresh. */
    public void setOnRefreshComplete() {
        // Stops the pull indicator and also clears mLoading, so a load started during the refresh
        // no longer blocks the next one. mHasMore is left as it was.
        setRefreshing(false);
        mLoading = false;
    }
}
