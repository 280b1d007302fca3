package com.evneren.gugu.common.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over one list of items. Subclasses create and bind the holders; add, addAll
 * and clear refresh the list themselves. The load-more flag is only kept here for the screen that
 * pages the list.
 */
public abstract class BaseRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {

    private final Context mContext;
    private final ArrayList<T> mList = new ArrayList<>();
    private boolean mLoadMoreEnabled;

    public BaseRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public ArrayList<T> getList() {
        return mList;
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void add(T item) {
        mList.add(item);
        notifyDataSetChanged();
    }

    public void addAll(List<? extends T> items) {
        if (items != null) {
            mList.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public boolean ismLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void enableLoadMore() {
        mLoadMoreEnabled = true;
    }

    public void disableLoadMore() {
        mLoadMoreEnabled = false;
    }
}
