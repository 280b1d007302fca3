/*
 * Non-hideable bottom sheet behavior that reports only changes between expanded and collapsed, as
 * a boolean, to one OnStateChangedListener. The internal callback forwards only settled expanded
 * or collapsed states, and lastState suppresses repeats, so the public callback setter throws
 * instead of replacing it. It also lets any scrolling content in the sheet drive nested scrolling.
 * On touch down it points the base behavior's nested-scrolling reference at the
 * NestedScrollingChild under the finger. On up or cancel it resets it to the first
 * nested-scrolling-enabled view found depth-first.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetBehaviorHelper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MenuBottomSheetBehavior extends BottomSheetBehavior {

    private OnStateChangedListener mOnStateChangedListener;
    /**
     * Null until the first report, so that report always goes out; afterwards it holds the last
     * reported expanded flag.
     */
    private Boolean lastState = null;

    public MenuBottomSheetBehavior() {
        super();
        super.setHideable(false);
        super.setBottomSheetCallback(new BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Dragging and settling states are skipped, so only settled states reach the
                // listener.
                if (newState != STATE_EXPANDED && newState != STATE_COLLAPSED) {
                    return;
                }
                notifyStateChanged();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    private void notifyStateChanged() {
        boolean nowExpanded = getState() == STATE_EXPANDED;
        // Auto-unboxing compares values, so a duplicate such as collapsed reported twice is
        // dropped.
        if (lastState != null && lastState == nowExpanded) {
            return;
        }
        lastState = nowExpanded;
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onStateChanged(nowExpanded);
        }
    }

    @Override
    public void setBottomSheetCallback(BottomSheetCallback callback) {
        throw new UnsupportedOperationException("Should use setOnStateChangedListener()");
    }

    public void setOnStateChangedListener(OnStateChangedListener l) {
        mOnStateChangedListener = l;
    }

    public void setExpanded(boolean expanded) {
        super.setState(expanded ? STATE_EXPANDED : STATE_COLLAPSED);
        // Reports now if nothing was reported yet. This covers cases where no callback arrives,
        // such as requesting the state the sheet is already in, and gives the listener its
        // starting value.
        if (lastState == null) {
            notifyStateChanged();
        }
    }

    public boolean isExpanded() {
        return getState() == STATE_EXPANDED;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, View child, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Picks the scrolling view under the finger, so dragging on a particular list
                // scrolls that list rather than the single reference held before.
                View scrollingChild = findScrollingChild(parent, (int) event.getX(), (int) event.getY(), child);
                setNestedScrollingChild(scrollingChild);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setNestedScrollingChild(findNestedScrollingChild(child));
                break;
            default:

                break;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    private void setNestedScrollingChild(@Nullable View nestedScrollingChild) {
        // A null result leaves the current reference unchanged.
        if (nestedScrollingChild == null) {
            return;
        }
        BottomSheetBehaviorHelper.setNestedScrollingChildRef(this, nestedScrollingChild);
    }

    @Nullable
    private View findScrollingChild(CoordinatorLayout parent, int x, int y, View child) {
        if (child instanceof NestedScrollingChild) {
            // The hit test uses the parent's coordinates, which match the coordinates of events
            // the parent passes to this behavior.
            if (parent.isPointInChildBounds(child, x, y)) {
                return child;
            }
        }
        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = findScrollingChild(parent, x, y, viewGroup.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    @Nullable
    private View findNestedScrollingChild(View child) {
        // Checks the view itself before its children, so the outermost enabled view wins, and
        // siblings are searched in child order.
        if (ViewCompat.isNestedScrollingEnabled(child)) {
            return child;
        }
        if (child instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) child;
            int count = viewGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = findNestedScrollingChild(viewGroup.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
