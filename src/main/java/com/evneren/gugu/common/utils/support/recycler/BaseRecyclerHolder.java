/*
 * A view holder that remembers its layout resource and current item and caches child views looked
 * up by id. On each setData it records whether the new item equals the previous one, and exposes
 * that through isHolderReuseData.
 */
package com.evneren.gugu.common.utils.support.recycler;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

@Deprecated
@SuppressWarnings("unchecked")
public class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {
    private SparseArray<View> mChildren;
    private T data;
    private boolean isHolderReuseData;
    private int layoutRes;

    public BaseRecyclerHolder(View itemView, int layoutRes) {
        super(itemView);
        this.mChildren = new SparseArray<>();
        this.isHolderReuseData=false;
        this.layoutRes = layoutRes;
    }

    public int getLayoutRes() {
        return layoutRes;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * A found view is cached per id; a missing one is stored as null and looked up again next
     * time. The unchecked cast fails only at the caller.
     */
    public <V extends View> V getView(int viewId) {
        View view = mChildren.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mChildren.put(viewId, view);
        }
        return (V) view;
    }

    public TextView getTextView(int viewId) {
        return (TextView) getView(viewId);
    }

    public T getData() {
        return data;
    }

    /**
     * Overrides must call super, or the data and reuse flag stop updating.
     */
    @CallSuper
    public void setData(T data) {
        // Compares before overwriting: rebinding an equal item gives true, while the first bind
        // after a null gives false unless the new item is also null.
        isHolderReuseData=objectEquals(this.data,data);
        this.data = data;
    }

    private boolean objectEquals(T a, T b) {
        return a == b || (a != null && a.equals(b));
    }

    public boolean isHolderReuseData() {
        return isHolderReuseData;
    }
}
