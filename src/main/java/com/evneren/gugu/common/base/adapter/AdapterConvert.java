/*
 * Pairs one data class with one item layout, a binding step and an optional click listener, for
 * use by MultipleRecyclerAdapter. The adapter keys registered instances by getType and asks
 * getLayoutResId for the view type. On each bind it calls convert and then setSelected, and it
 * routes clicks through onItemClick.
 */
package com.evneren.gugu.common.base.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;

import com.evneren.lib.recyclerview.OnItemClickListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

@Deprecated
public abstract class AdapterConvert<T> {

    private final int layoutResId;
    private final Class<T> type;
    private OnItemClickListener<T> listener;

    public AdapterConvert(@LayoutRes int layoutResId, @NonNull Class<T> type) {
        this.layoutResId = layoutResId;
        this.type = type;
    }

    final int getLayoutResId() {
        return layoutResId;
    }

    final Class<T> getType() {
        return type;
    }

    public abstract void convert(ViewHolderHelper helper, T item, int position);

    protected void setSelected(ViewHolderHelper helper, T item, boolean selected) {
        helper.getContentView().setSelected(selected);
    }

    public AdapterConvert<T> itemClick(OnItemClickListener<T> listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Clicks reach the listener only when one was set through itemClick and the item is non-null.
     */
    protected void onItemClick(T data, int position) {
        if (listener != null && data != null) {
            listener.onItemClick(data, position);
        }
    }
}
