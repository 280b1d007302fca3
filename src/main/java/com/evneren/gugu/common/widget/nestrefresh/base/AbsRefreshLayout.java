/*
 * Keeps header and footer as its first two children and lays the first other child out shifted by
 * mOffset, the header just above it and the footer just below the layout's bottom. Interception
 * takes a vertical drag once the content cannot scroll further that way; the drag then moves
 * mOffset at half speed, and setOffset reports rate and ready state to the shown decor. On
 * release, a pull past the decor's full height locks it in view, sets mLoading, which makes both
 * touch handlers return false, and calls the listener until onLoadFinished resets; shorter pulls
 * spring back to 0.
 */
package com.evneren.gugu.common.widget.nestrefresh.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A pull layout around one content view: pulled down at the top of the content it shows the
 * header and refreshes, pulled up at the bottom it shows the footer and loads more. Subclasses
 * give the header and footer, which follow the pull through {@link LoaderDecor}.
 */
public abstract class AbsRefreshLayout extends ViewGroup {
    /**
     * A header or footer: told how far it is pulled (percent of its height) and its state.
     */
    public interface LoaderDecor {
        int STATE_NORMAL = 0;
        int STATE_READY = 1;
        int STATE_LOADING = 2;
        int STATE_SUCCESS = 5;

        /**
         * rate is the pulled distance as a percent of the decor's height, e.g. 30 of 60 pixels
         * gives 50; it can exceed 100.
         */
        void scrollRate(int rate);

        void setState(int state);
    }

    private final View mHeader;
    private final View mFooter;
    private final int mTouchSlop;
    private OnPullListener mListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    /**
     * Set only by release and cleared only by onLoadFinished.
     */
    private boolean mLoading;
    private float mLastY;
    /**
     * How far the content is moved: down (header shown) above 0, up (footer shown) below 0.
     */
    private int mOffset;

    public AbsRefreshLayout(Context context) {
        this(context, null);
    }

    public AbsRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Called while this constructor runs, before any subclass constructor body, so the
        // factories may use only the context; each result must be a View, or the cast throws.
        mHeader = (View) createHeader(context);
        mFooter = (View) createFooter(context);
        addView(mHeader);
        addView(mFooter);
    }

    protected abstract LoaderDecor createHeader(Context context);

    protected abstract LoaderDecor createFooter(Context context);

    public void setOnLoadingListener(OnPullListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
    }

    /**
     * Ends a refresh or load: header and footer go back out of sight.
     */
    public void onLoadFinished() {
        // Success is shown only for a refresh in progress; an ended load or an idle call puts the
        // header back to normal.
        if (mLoading && mOffset > 0) {
            ((LoaderDecor) mHeader).setState(LoaderDecor.STATE_SUCCESS);
        } else {
            ((LoaderDecor) mHeader).setState(LoaderDecor.STATE_NORMAL);
        }
        mLoading = false;
        mOffset = 0;
        ((LoaderDecor) mFooter).setState(LoaderDecor.STATE_NORMAL);
        requestLayout();
    }

    private View getContent() {
        // The first child that is neither decor is the content; any later children get no measure
        // or layout.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader && child != mFooter) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = getContent();
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
        }
        // Decors get an unspecified height so they measure at their natural height, which
        // setOffset and release use as the pull threshold.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measureChild(mHeader, widthMeasureSpec, unspecified);
        measureChild(mFooter, widthMeasureSpec, unspecified);
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = getContent();
        if (content != null) {
            content.layout(0, mOffset, width, mOffset + content.getMeasuredHeight());
        }
        mHeader.layout(0, mOffset - mHeader.getMeasuredHeight(), width, mOffset);
        // With height 800, offset -60 and a 60-pixel footer, the footer spans 740 to 800 and the
        // content is lifted by 60.
        mFooter.layout(0, height + mOffset, width, height + mOffset + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                View content = getContent();
                // canScrollVertically(-1) being false means the content is at its top; mLastY is
                // reset here because onTouchEvent gets no down event for an intercepted drag.
                if (dy > mTouchSlop && mPullRefreshEnable && (content == null || !content.canScrollVertically(-1))) {
                    mLastY = ev.getY();
                    return true;
                }
                if (dy < -mTouchSlop && mPullLoadEnable && (content == null || !content.canScrollVertically(1))) {
                    mLastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLoading) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // half the finger's way, so the pull feels resisted
                int offset = mOffset + (int) ((ev.getY() - mLastY) / 2);
                mLastY = ev.getY();
                // A pull toward a disabled side is held at 0.
                if (offset > 0 && !mPullRefreshEnable || offset < 0 && !mPullLoadEnable) {
                    offset = 0;
                }
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return false;
    }

    private void setOffset(int offset) {
        mOffset = offset;
        if (offset >= 0) {
            // At least 1 so an unmeasured header does not divide by zero: offset 30 over 60 gives
            // rate 50 and normal, offset 60 gives 100 and ready.
            int h = Math.max(mHeader.getMeasuredHeight(), 1);
            ((LoaderDecor) mHeader).scrollRate(offset * 100 / h);
            ((LoaderDecor) mHeader).setState(offset >= h ? LoaderDecor.STATE_READY : LoaderDecor.STATE_NORMAL);
        } else {
            int h = Math.max(mFooter.getMeasuredHeight(), 1);
            ((LoaderDecor) mFooter).scrollRate(-offset * 100 / h);
            ((LoaderDecor) mFooter).setState(-offset >= h ? LoaderDecor.STATE_READY : LoaderDecor.STATE_NORMAL);
        }
        requestLayout();
    }

    private void release() {
        int headerHeight = mHeader.getMeasuredHeight();
        int footerHeight = mFooter.getMeasuredHeight();
        // mOffset > 0 keeps an unmeasured, zero-height header from starting a refresh at offset 0.
        if (mOffset > 0 && mOffset >= headerHeight) {
            mLoading = true;
            // The header is held exactly in full view while the listener loads.
            mOffset = headerHeight;
            ((LoaderDecor) mHeader).setState(LoaderDecor.STATE_LOADING);
            requestLayout();
            if (mListener != null) {
                mListener.onRefresh(this);
            }
        } else if (mOffset < 0 && -mOffset >= footerHeight) {
            mLoading = true;
            mOffset = -footerHeight;
            ((LoaderDecor) mFooter).setState(LoaderDecor.STATE_LOADING);
            requestLayout();
            if (mListener != null) {
                mListener.onLoading(this);
            }
        } else {
            // Too short a pull returns to 0, which reports rate 0 and normal state to the header.
            setOffset(0);
        }
    }
}
