/*
 * Handles drag-to-reorder in edit mode. startEditMode records the dragged position. Each move over
 * another cell reorders a BaseSuperGridAdapter by one step and reports it, and lifting the finger
 * only tells the drop listener. Edit mode lasts until stopEditMode; with undo enabled, the
 * position survives that call, so undoLastModificationTransition can move the item back to where
 * the drag began. Outside edit mode, touches go to the normal grid handling.
 */
package com.evneren.gugu.widget.supergrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * A grid whose items can be dragged to new places: startEditMode picks up an item, moving the
 * finger moves it through the grid (the adapter reorders as it goes) and lifting it drops it.
 * The last move can be undone.
 */
public class SuperGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener mDragListener;
    private OnDropListener mDropListener;
    private boolean mEditMode;
    private boolean mUndoSupportEnabled;
    /**
     * Where the dragged item is now; this moves with every reorder.
     */
    private int mDragPosition = INVALID_POSITION;
    /**
     * Where the current drag began; this is the target of an undo.
     */
    private int mDragStartPosition = INVALID_POSITION;

    public SuperGridView(Context context) {
        super(context);
    }

    public SuperGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        mDragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        mDropListener = listener;
    }

    public void setUndoSupportEnabled(boolean enabled) {
        mUndoSupportEnabled = enabled;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void startEditMode(int position) {
        mEditMode = true;
        mDragPosition = position;
        mDragStartPosition = position;
        // Edit mode starts even for an invalid position, but then no move is handled and no
        // listener is told.
        if (mDragListener != null && position != INVALID_POSITION) {
            mDragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        // With undo enabled, the position is kept so that undo still knows where the item is.
        if (!mUndoSupportEnabled) {
            mDragPosition = INVALID_POSITION;
        }
    }

    /** Puts the item of the last drag back where the drag started. */
    public void undoLastModificationTransition() {
        // A drag from 1 to 4 is undone by reorderItems(4, 1). The start is cleared either way, so
        // a second undo does nothing.
        if (mUndoSupportEnabled && getAdapter() instanceof BaseSuperGridAdapter
                && mDragStartPosition != INVALID_POSITION && mDragPosition != INVALID_POSITION) {
            ((BaseSuperGridAdapter) getAdapter()).reorderItems(mDragPosition, mDragStartPosition);
        }
        mDragStartPosition = INVALID_POSITION;
    }

    /** The shown view of the item with that id, or null when it is not on screen. */
    public View getViewForId(long itemId) {
        int first = getFirstVisiblePosition();
        // Child i shows adapter position first + i, so only views on screen are searched.
        for (int i = 0; i < getChildCount(); i++) {
            int position = first + i;
            if (getAdapter() != null && getAdapter().getItemId(position) == itemId) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEditMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != mDragPosition && mDragPosition != INVALID_POSITION) {
                    int old = mDragPosition;
                    // Reorders one step for each cell the finger enters: dragging from 2 over 3 to
                    // 4 gives reorderItems(2, 3) and then (3, 4), so the item follows the finger.
                    if (getAdapter() instanceof BaseSuperGridAdapter) {
                        ((BaseSuperGridAdapter) getAdapter()).reorderItems(old, target);
                    }
                    mDragPosition = target;
                    if (mDragListener != null) {
                        mDragListener.onDragPositionsChanged(old, target);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting does not leave edit mode; stopEditMode must still be called, for example
                // from the drop listener.
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                return true;
            default:
                return true;
        }
    }
}
