/*
 * Runs a drag after a long press on an item the delegate allows. The long press records the start
 * place. Each move over another allowed item reports a one-step change and updates the current
 * place. Lifting or cancelling reports the whole move once and ends the drag. A delegate must be
 * set before any item can be dragged, and while no drag is running, touches go to the normal grid
 * handling.
 */
package com.evneren.gugu.widget.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose items are dragged after a long press: while the finger moves the delegate is told
 * each change of place, and on release where the item went.
 */
public class DragGridView extends GridView {

    public interface DragGridDelegates {
        void onChange(int oldPosition, int newPosition);

        void onChangeReleased(int oldPosition, int newPosition);

        /**
         * A null answer counts as not allowed.
         */
        Boolean isDragAllowed(int position);
    }

    private DragGridDelegates mDelegates;
    private int mStartPosition = INVALID_POSITION;
    private int mCurrentPosition = INVALID_POSITION;

    public DragGridView(Context context) {
        this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mDelegates != null && Boolean.TRUE.equals(mDelegates.isDragAllowed(position))) {
                    mStartPosition = position;
                    mCurrentPosition = position;
                    // Returning true consumes the long press.
                    return true;
                }
                return false;
            }
        });
    }

    public void setDragGridDelegates(DragGridDelegates delegates) {
        mDelegates = delegates;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mStartPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != mCurrentPosition
                        && Boolean.TRUE.equals(mDelegates.isDragAllowed(target))) {
                    // Changes are reported from the previous place, not the start: dragging from 2
                    // over 3 to 4 gives onChange(2, 3) and then onChange(3, 4).
                    mDelegates.onChange(mCurrentPosition, target);
                    mCurrentPosition = target;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports the start and final places once, e.g. onChangeReleased(2, 4), and
                // reports nothing when the item ends where it started.
                if (mCurrentPosition != mStartPosition) {
                    mDelegates.onChangeReleased(mStartPosition, mCurrentPosition);
                }
                mStartPosition = INVALID_POSITION;
                mCurrentPosition = INVALID_POSITION;
                return true;
            default:
                // Every other event is consumed while a drag is running.
                return true;
        }
    }
}
