package com.evneren.gugu.modules.club;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Lets rows of a list be dragged up and down to reorder them. Drags start only through
 * ItemTouchHelper.startDrag (no long-press drag of its own) and rows cannot be swiped away.
 */
public class DragItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * The adapter that moves its own data when a row is dragged from one position to another.
     */
    public interface ItemTouchAdapter {
        void onMove(int fromPosition, int toPosition);
    }

    private final ItemTouchAdapter adapter;

    public DragItemTouchCallback(ItemTouchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        adapter.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
