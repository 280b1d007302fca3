/*
 * Feeds the touches the RecyclerView passes to it into a GestureDetectorCompat. A single tap up or
 * a long press is mapped to the row under the finger and handed to onItemClick or onLongClick,
 * which subclasses override. A gesture that lands outside every row reaches neither callback. The
 * detector is built once in the constructor and is tied to the RecyclerView given there.
 */
package com.evneren.gugu.modules.club;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps and long presses on the rows of a RecyclerView. Override the callbacks needed.
 */
public abstract class OnRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final GestureDetectorCompat gestureDetector;

    public OnRecyclerItemClickListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                RecyclerView.ViewHolder vh = findViewHolder(e);
                if (vh != null) {
                    onItemClick(vh);
                }
                // onInterceptTouchEvent ignores the detector's result, so this true does not take
                // the touch away from the RecyclerView or its children.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView.ViewHolder vh = findViewHolder(e);
                if (vh != null) {
                    onLongClick(vh);
                }
            }
        });
    }

    private RecyclerView.ViewHolder findViewHolder(MotionEvent e) {
        // Hit-tests with the event's x and y in RecyclerView coordinates; a touch in a gap between
        // rows or below the last row finds no child and yields null.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        return child != null ? recyclerView.getChildViewHolder(child) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        // Feeds the detector but returns false, so the RecyclerView keeps scrolling and the child
        // views keep their own clicks; the detector watches the touch stream here without taking
        // it.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Empty by default; override it to react to a tap on the row held by vh.
     */
    public void onItemClick(RecyclerView.ViewHolder vh) {
    }

    public void onLongClick(RecyclerView.ViewHolder vh) {
    }
}
