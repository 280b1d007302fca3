// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout): a RelativeLayout (as the library's class is) around one content view; pulling the content past its top (or bottom), startRefresh or startLoadMore shows the header (footer) and calls the listener until finishRefreshing / finishLoadmore.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class TwinklingRefreshLayout extends RelativeLayout {
    protected boolean isRefreshing;
    protected boolean isLoadingMore;

    private IHeaderView headerView;
    private IBottomView bottomView;
    private RefreshListenerAdapter refreshListener;
    private float headHeight;
    private float maxHeadHeight;
    private float bottomHeight;
    private float maxBottomHeight;
    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    /**
     * Stored but never read in this stub, so a fling never bounces the content past its edges,
     * unlike the library, where this flag turns that over-scroll bounce on or off.
     */
    private boolean enableOverScroll = true;
    private boolean autoLoadMore;

    private final int touchSlop;
    private float downY;
    /** 1 while pulling the header down, -1 while pulling the footer up, else 0. */
    private int pulling;
    private float pullDistance;

    private final ViewTreeObserver.OnScrollChangedListener autoLoader = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            View content = getContentView();
            if (autoLoadMore && content != null && !content.canScrollVertically(1) && content.canScrollVertically(-1)) {
                startLoadMore();
            }
        }
    };

    public TwinklingRefreshLayout(Context context) {
        this(context, null, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headHeight = dp(60);
        maxHeadHeight = dp(120);
        bottomHeight = dp(60);
        maxBottomHeight = dp(120);
    }

    private static LayoutParams edge(float height, int rule) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) height);
        params.addRule(rule);
        return params;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setHeaderView(IHeaderView header) {
        if (headerView != null) {
            removeView(headerView.getView());
        }
        headerView = header;
        if (header != null) {
            header.getView().setVisibility(GONE);
            addView(header.getView(), edge(headHeight, ALIGN_PARENT_TOP));
        }
    }

    public void setBottomView(IBottomView bottom) {
        if (bottomView != null) {
            removeView(bottomView.getView());
        }
        bottomView = bottom;
        if (bottom != null) {
            bottom.getView().setVisibility(GONE);
            addView(bottom.getView(), edge(bottomHeight, ALIGN_PARENT_BOTTOM));
        }
    }

    /** Heights are in dp. */
    public void setHeaderHeight(float height) {
        headHeight = dp(height);
        if (headerView != null) {
            headerView.getView().getLayoutParams().height = (int) headHeight;
            headerView.getView().requestLayout();
        }
    }

    public void setMaxHeadHeight(float height) {
        maxHeadHeight = dp(height);
    }

    public void setBottomHeight(float height) {
        bottomHeight = dp(height);
        if (bottomView != null) {
            bottomView.getView().getLayoutParams().height = (int) bottomHeight;
            bottomView.getView().requestLayout();
        }
    }

    public void setMaxBottomHeight(float height) {
        maxBottomHeight = dp(height);
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void setEnableOverScroll(boolean enable) {
        enableOverScroll = enable;
    }

    /** Loads more by itself once the content is scrolled to its end. */
    public void setAutoLoadMore(boolean auto) {
        autoLoadMore = auto;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        refreshListener = listener;
    }

    public void startRefresh() {
        if (!isRefreshing) {
            startRefresh(true);
        }
    }

    /** Shows the refreshing header; only notifyListener calls onRefresh. */
    public void startRefresh(boolean notifyListener) {
        isRefreshing = true;
        if (headerView != null) {
            headerView.getView().setVisibility(VISIBLE);
            headerView.startAnim(maxHeadHeight, headHeight);
        }
        moveContent(headerView == null ? 0 : headHeight);
        if (notifyListener && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void finishRefreshing() {
        isRefreshing = false;
        if (headerView == null || headerView.getView().getVisibility() != VISIBLE) {
            moveContent(0);
            return;
        }
        headerView.onFinish(new OnAnimEndListener() {
            @Override
            public void onAnimEnd() {
                headerView.reset();
                headerView.getView().setVisibility(GONE);
                moveContent(0);
            }
        });
    }

    public void startLoadMore() {
        if (isLoadingMore || isRefreshing || !enableLoadmore) {
            return;
        }
        isLoadingMore = true;
        if (bottomView != null) {
            bottomView.getView().setVisibility(VISIBLE);
            bottomView.startAnim(maxBottomHeight, bottomHeight);
        }
        moveContent(bottomView == null ? 0 : -bottomHeight);
        if (refreshListener != null) {
            refreshListener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        isLoadingMore = false;
        if (bottomView != null && bottomView.getView().getVisibility() == VISIBLE) {
            bottomView.onFinish();
            bottomView.reset();
            bottomView.getView().setVisibility(GONE);
        }
        moveContent(0);
    }

    /** The child that is neither header nor footer. */
    private View getContentView() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((headerView == null || child != headerView.getView()) && (bottomView == null || child != bottomView.getView())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Moves the content to the new offset at once, so starting and finishing a refresh or
     * load-more jump without any transition, unlike the library, which animates the header, footer
     * and content into place.
     */
    private void moveContent(float translationY) {
        View content = getContentView();
        if (content != null) {
            content.setTranslationY(translationY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(autoLoader);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(autoLoader);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContentView();
        if (content == null || isRefreshing || isLoadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            pulling = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop && enableRefresh && headerView != null && !content.canScrollVertically(-1)) {
                pulling = 1;
            } else if (dy < -touchSlop && enableLoadmore && bottomView != null && !content.canScrollVertically(1)) {
                pulling = -1;
            }
        }
        return pulling != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return enableRefresh || enableLoadmore;
            case MotionEvent.ACTION_MOVE:
                if (pulling == 1) {
                    pullDistance = Math.max(0, Math.min(maxHeadHeight, ev.getY() - downY));
                    headerView.getView().setVisibility(VISIBLE);
                    headerView.onPullingDown(pullDistance / headHeight, maxHeadHeight, headHeight);
                    moveContent(pullDistance);
                } else if (pulling == -1) {
                    pullDistance = Math.max(0, Math.min(maxBottomHeight, downY - ev.getY()));
                    bottomView.getView().setVisibility(VISIBLE);
                    bottomView.onPullingUp(pullDistance / bottomHeight, maxBottomHeight, bottomHeight);
                    moveContent(-pullDistance);
                }
                return pulling != 0;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int released = pulling;
                pulling = 0;
                if (released == 1) {
                    headerView.onPullReleasing(pullDistance / headHeight, maxHeadHeight, headHeight);
                    if (pullDistance >= headHeight) {
                        startRefresh(true);
                    } else {
                        finishRefreshing();
                    }
                } else if (released == -1) {
                    bottomView.onPullReleasing(pullDistance / bottomHeight, maxBottomHeight, bottomHeight);
                    if (pullDistance >= bottomHeight) {
                        startLoadMore();
                    } else {
                        finishLoadmore();
                    }
                }
                return released != 0;
            default:
                return pulling != 0;
        }
    }
}
