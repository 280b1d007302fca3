/*
 * Pull-to-refresh container that installs the custom header and footer views, fixes their heights,
 * and turns load-more and overscroll off by default. One RefreshListenerAdapter, built in the
 * constructor, receives the parent's refresh and load-more events and forwards each to the
 * listener set through setRefreshListener or setLodeMoreListener, so callers implement one-method
 * interfaces instead of the adapter.
 */
package com.evneren.gugu.common.widget.pull_to_refresh;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class ChuManRefreshLayout extends TwinklingRefreshLayout {

    private RefreshListenerAdapter mListenerAdapter;
    private IRefreshListener mRefreshListener;
    private ILodeMoreListener mLoreMoreListener;

    public ChuManRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public ChuManRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChuManRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHeaderView(new ChuManRefreshView(context));
        setBottomView(new ChuManLodeMoreView(context));

        // Load-more starts disabled; callers enable it through the parent's setter to use the
        // footer and onLodeMore.
        setEnableLoadmore(false);
        setHeaderHeight(49);
        setMaxHeadHeight(65);
        setBottomHeight(90);
        setMaxBottomHeight(120);
        setEnableOverScroll(false);

        mListenerAdapter = new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // An unset listener makes the event a no-op; the field is read on each event, so
                // listeners can be set or swapped at any time after construction.
                if (mRefreshListener != null) {
                    mRefreshListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                if (mLoreMoreListener != null) {
                    mLoreMoreListener.onLodeMore();
                }
            }
        };
        setOnRefreshListener(mListenerAdapter);
    }

    public boolean isRefreshing() {
        // Reads the refresh flag kept by the parent class.
        return isRefreshing;
    }

    @Deprecated
    public void setRefreshing(boolean refreshing) {
        // Turning off defers finishRefreshing by 500 ms through a Handler on the calling thread's
        // Looper, so the call must come from a thread that has one; turning on starts the refresh
        // right away.
        isRefreshing = refreshing;
        if (!isRefreshing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishRefreshing();
                }
            }, 500);
        } else {
            startRefresh(false);
        }
    }

    @Deprecated
    @Override
    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        // Passes straight to the parent, the same call the constructor uses to install the
        // forwarding adapter.
        super.setOnRefreshListener(listener);
    }

    public void setRefreshListener(IRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setLodeMoreListener(ILodeMoreListener listener) {
        mLoreMoreListener = listener;
    }

    public interface IRefreshListener {
        void onRefresh();
    }

    public interface ILodeMoreListener {
        void onLodeMore();
    }

    /**
     * Older names of the two listeners.
     */
    public interface RefreshListener extends IRefreshListener {
    }

    /**
     * Adds no members, so its implementations can be passed to setLodeMoreListener just like
     * ILodeMoreListener.
     */
    public interface LodeMoreListener extends ILodeMoreListener {
    }

}
