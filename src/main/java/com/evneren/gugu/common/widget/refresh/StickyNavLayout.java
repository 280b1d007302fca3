package com.evneren.gugu.common.widget.refresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

/**
 * A vertical layout of a top view, a navigation bar and the content (e.g. a ViewPager). Dragging
 * up first scrolls the top view away, after which the bar sticks at the top and the content's own
 * list (id id_stickynavlayout_innerscrollview) scrolls; dragging down at the top of that list
 * brings the top view back.
 */
public class StickyNavLayout extends LinearLayout {

    public interface OnScrollerListener {
        /**
         * @param l     horizontal scroll, always 0
         * @param t     how far the top view is scrolled away
         * @param stuck whether it is scrolled away wholly, so the bar sticks
         */
        void scroller(int l, int t, boolean stuck);
    }

    private final int mTouchSlop;
    private int mTopViewHeight;
    private boolean mTopViewHeightSet;
    private OnScrollerListener mScrollerListener;
    private float mLastY;
    private boolean mDragging;

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmScrollerListener(OnScrollerListener listener) {
        mScrollerListener = listener;
    }

    public int getmTopViewHeight() {
        return mTopViewHeight;
    }

    /**
     * Sets how far the top view can scroll away, in place of its measured height.
     */
    public void setmTopViewHeight(int topViewHeight) {
        mTopViewHeight = topViewHeight;
        mTopViewHeightSet = true;
        if (getScrollY() > mTopViewHeight) {
            scrollTo(0, mTopViewHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() < 3) {
            return;
        }
        // the content fills what the bar leaves when the top view is gone
        View content = getChildAt(2);
        int height = getMeasuredHeight() - getChildAt(1).getMeasuredHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params.height != height && height > 0) {
            params.height = height;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mTopViewHeightSet && getChildCount() > 0) {
            mTopViewHeight = getChildAt(0).getMeasuredHeight();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (Math.abs(dy) > mTouchSlop) {
                    boolean topShown = getScrollY() < mTopViewHeight;
                    View inner = findInnerScrollView();
                    boolean innerAtTop = inner == null || !inner.canScrollVertically(-1);
                    if (dy < 0 && topShown || dy > 0 && getScrollY() > 0 && innerAtTop) {
                        mDragging = true;
                        mLastY = ev.getY();
                        return true;
                    }
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    scrollBy(0, (int) -dy);
                    mLastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        y = Math.max(0, Math.min(y, mTopViewHeight));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollerListener != null) {
            mScrollerListener.scroller(l, t, t >= mTopViewHeight);
        }
    }

    /**
     * The shown list of the content page, found by its id.
     */
    private View findInnerScrollView() {
        if (getChildCount() < 3) {
            return null;
        }
        return findShown(getChildAt(2));
    }

    private static View findShown(View view) {
        if (view.getId() == R.id.id_stickynavlayout_innerscrollview && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
