/*
 * Connects the support library's ItemTouchHelper callback to a small listener interface, so a list
 * can reorder or swipe away items by adapter position. Long-press drag and swipe both start off,
 * and setDragEnable and setSwipeEnable turn them on. Allowed directions are worked out from the
 * RecyclerView's layout manager on every getMovementFlags call. Moves, swipes and selection
 * changes are forwarded to the IOnItemTouchCallBack given to the constructor, and dropped when
 * that is null.
 */
package com.evneren.gugu.modules.plan.helper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class RecyclerViewItemTouchHelper extends ItemTouchHelper.Callback {

    private IOnItemTouchCallBack callBack;
    private boolean isCanDrag;
    private boolean isCanSwipe;

    public RecyclerViewItemTouchHelper(IOnItemTouchCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDragEnable(boolean canDrag) {
        this.isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        this.isCanSwipe = canSwipe;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag, swipeFlag;
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so this check must come first; otherwise
        // grids would fall into the linear branch. A grid drags in all four directions and passes
        // 0 for swipe, so items in a grid are never swiped.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlag = 0;
            return makeMovementFlags(dragFlag, swipeFlag);
        } else if (layoutManager instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) layoutManager).getOrientation();
            // Swipe runs across the scroll axis and drag runs along it. A horizontal list drags
            // left/right and swipes up/down, and a vertical list does the reverse.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlag, swipeFlag);
        }
        // Any other layout manager, or none, gives 0, so no drag or swipe can start.
        return 0;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The listener gets the dragged holder's and the target's adapter positions and reports
        // whether it moved the item. With no listener this returns false, which tells
        // ItemTouchHelper the move did not happen.
        return callBack != null && callBack.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (callBack != null) {
            callBack.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The super call runs first so ItemTouchHelper's own handling of the selection change
        // takes place before the listener sees it.
        super.onSelectedChanged(viewHolder, actionState);
        if (callBack != null) {
            callBack.onSelectedChanged(viewHolder, actionState);
        }
    }

    public interface IOnItemTouchCallBack {
        boolean onMove(int fromPosition, int toPosition);

        void onSwiped(int position);

        void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState);
    }
}
