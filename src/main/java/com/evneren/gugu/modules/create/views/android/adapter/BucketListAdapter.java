package com.evneren.gugu.modules.create.views.android.adapter;

import android.content.Context;

import java.util.List;

/**
 * The create module's list adapter base; the shared one in
 * com.evneren.gugu.create.views.android.adapter does the work, including its LoadMoreListener.
 */
public abstract class BucketListAdapter<T> extends com.evneren.gugu.create.views.android.adapter.BucketListAdapter<T> {

    public BucketListAdapter(Context ctx, List<T> elements) {
        super(ctx, elements);
    }

    public BucketListAdapter(Context ctx, List<T> elements, int bucketSize) {
        super(ctx, elements, bucketSize);
    }

    /** Appends one element and shows it, as addAll does for several. */
    public void add(T element) {
        getList().add(element);
        notifyDataSetChanged();
    }

    /** Empties the list; the caller notifies the change. */
    public void clear() {
        getList().clear();
    }
}
