/*
 * Holds the grid's items in order and gives each one a numeric id, stored in a map keyed by the
 * item itself, so an item keeps its id when reorderItems moves it. Every change that succeeds
 * notifies the adapter's observers.
 */
package com.evneren.gugu.widget.supergrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The adapter of a {@link SuperGridView}: a list of items in grid order, each with an id that
 * stays with it while the items are moved around.
 */
public abstract class BaseSuperGridAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Object> mItems = new ArrayList<Object>();
    /**
     * The map is keyed by equals and hashCode, so equal items share one id.
     */
    private final HashMap<Object, Long> mIds = new HashMap<Object, Long>();
    private final int mColumnCount;
    /**
     * Ids count up from 0 and are not reset by set, so later ids keep rising.
     */
    private long mNextId;

    protected BaseSuperGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        mColumnCount = columnCount;
        addAllWithIds(items);
    }

    private void addAllWithIds(List<?> items) {
        if (items != null) {
            for (Object item : items) {
                addId(item);
                mItems.add(item);
            }
        }
    }

    private void addId(Object item) {
        if (!mIds.containsKey(item)) {
            mIds.put(item, mNextId++);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public List<Object> getItems() {
        return mItems;
    }

    /** Replaces all items. */
    public void set(List<?> items) {
        mItems.clear();
        mIds.clear();
        addAllWithIds(items);
        notifyDataSetChanged();
    }

    public void add(Object item) {
        addId(item);
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void add(int position, Object item) {
        addId(item);
        mItems.add(position, item);
        notifyDataSetChanged();
    }

    public void remove(Object item) {
        // Removes the first equal item and the single id stored for that key.
        mItems.remove(item);
        mIds.remove(item);
        notifyDataSetChanged();
    }

    /** Moves the item at one place to another; the items between shift by one. */
    public void reorderItems(int originalPosition, int newPosition) {
        // Out-of-range positions are ignored, and observers are not notified.
        if (originalPosition < 0 || newPosition < 0 || originalPosition >= mItems.size() || newPosition >= mItems.size()) {
            return;
        }
        // For example, items [A, B, C, D] with reorderItems(0, 2) become [B, C, A, D].
        Object item = mItems.remove(originalPosition);
        mItems.add(newPosition, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        Long id = item == null ? null : mIds.get(item);
        // Returns -1 for a position outside the list, or for an item that has no id.
        return id == null ? -1 : id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids follow items, not positions, so the grid can match views to items across moves.
        return true;
    }
}
