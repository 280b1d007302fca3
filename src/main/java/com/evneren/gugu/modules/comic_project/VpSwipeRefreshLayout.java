/*
 * Works out, gesture by gesture, whether a drag is horizontal, and if so stops SwipeRefreshLayout
 * from intercepting it so the child keeps the touch. ACTION_DOWN records the start point and
 * clears the flag. Each ACTION_MOVE measures from that point. Up or cancel clears the flag, and
 * every other case falls through to the parent's own interception.
 */
package com.evneren.gugu.modules.comic_project;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves horizontal drags to its children, so a ViewPager inside it can
 * still be swiped sideways.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean isDraggingHorizontally;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                isDraggingHorizontally = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture counts as horizontal it stays that way until the next down, up or
                // cancel, so later vertical wobble cannot hand it back to the refresh.
                if (isDraggingHorizontally) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // With a slop of 24, a start at (100,100) and a move to (130,110), 30 > 24 and 30
                // > 10, so the move goes to the child.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    isDraggingHorizontally = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDraggingHorizontally = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
