/*
 * Base RecyclerView adapter that owns a copied data list, inflates rows by layout res id and wires
 * row clicks and load-more detection. Subclasses supply getLayoutResId and convert. The layout id
 * doubles as the view type, so onCreateViewHolder inflates it directly and onBindViewHolder passes
 * it back to convert with the item. Clicks are routed by a position tag set on each bind, and
 * while attached the adapter feeds a shared LoadMoreScrollHelper from scrolling, data changes and
 * visibility changes. The mutators edit the list and call onDataChanged but call no notify method.
 */
package com.evneren.gugu.common.base.adapter;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneren.gugu.R;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.recyclerview.LoadMoreScrollHelper;
import com.evneren.lib.recyclerview.OnLoadMoreListener;
import com.evneren.lib.recyclerview.ViewHolderHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 通用recyclerView适配器
 */
@Deprecated
public abstract class QuickRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * One helper instance is shared by the scroll listener, the data observer and the layout
     * listener, and setOnLoadMoreListener and setEnableLoadMore configure it.
     */
    private final LoadMoreScrollHelper loadMoreScrollHelper = new LoadMoreScrollHelper();
    private final Context context;
    private final List<T> data;
    private final LayoutInflater inflater;

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
    private RecyclerView.AdapterDataObserver adapterDataObserver;

    public QuickRecyclerAdapter(Context context) {
        this(context, null);
    }

    public QuickRecyclerAdapter(@NonNull Context context, Collection<T> list) {
        this.context = context;
        // The input is copied into a new ArrayList, so later changes to the caller's collection
        // are not seen here; null gives an empty list.
        this.data = list == null ? new ArrayList<T>() : new ArrayList<>(list);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 获取Item布局ID
     *
     * @param position 位置
     * @return 布局的Res Id
     */
    @LayoutRes
    protected abstract int getLayoutResId(int position);

    /**
     * 转换器（类似于adapter的onBindViewHolder方法）
     *
     * @param layoutResId 对应的layout res id
     * @param helper      ViewHolderHelper
     * @param item        数据实体对象
     * @param position    对应的数据位置
     */
    protected abstract void convert(@LayoutRes int layoutResId, ViewHolderHelper helper, T item, int position);

    /**
     * 其实就是给item设置click，该方法在item被点击时回调
     *
     * @param item     item绑定的数据实体对象
     * @param position 绑定的数据对应的位置
     */
    protected void onItemClick(T item, int position) {

    }

    /**
     * 数据变化时回调
     *
     * @param data 对应的数据
     */
    protected void onDataChanged(List<T> data) {

    }

    @Override
    public int getItemViewType(int position) {
        return getLayoutResId(position);
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderHelper(getItemView(parent, viewType));
    }

    private View getItemView(ViewGroup parent, @LayoutRes int layoutResId) {
        return inflater.inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Forwards to the default RecyclerView.Adapter behavior, which ignores payloads and calls
        // the two-argument overload below.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int layoutResId = getItemViewType(position);
        ViewHolderHelper viewHolderHelper = (ViewHolderHelper) holder;

        T data = getItem(position);
        // The bound position is stored on the content view so the shared onClick can find the
        // item; every row uses this adapter as its click listener.
        viewHolderHelper.getContentView().setTag(R.id.id_tag_position, position);
        viewHolderHelper.getContentView().setOnClickListener(this);

        convert(layoutResId, (ViewHolderHelper) holder, data, position);
    }

    @CallSuper
    @Override
    public void onClick(View view) {
        // Reads the tag set in onBindViewHolder; a null item at that position means no click
        // callback.
        int position = (int) view.getTag(R.id.id_tag_position);
        T item = getItem(position);
        if (item == null) {
            return;
        }
        onItemClick(item, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(loadMoreScrollHelper);
        // Only onChanged is overridden, so only whole-set change notifications re-check whether
        // the list is at its edge; range notifications do not.
        registerAdapterDataObserver(adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                loadMoreScrollHelper.checkOnScrollToEdge(recyclerView);
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which matches no visibility value, so the first layout pass always
            // records a change.
            private int lastVisibility = -1;

            @Override
            public void onGlobalLayout() {
                int visibility = recyclerView.getVisibility();
                if (visibility != lastVisibility) {
                    lastVisibility = visibility;
                    // Re-checks the edge only on a change to VISIBLE, such as a hidden list being
                    // shown.
                    if (lastVisibility == View.VISIBLE) {
                        loadMoreScrollHelper.checkOnScrollToEdge(recyclerView);
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Removes the exact instances stored in the fields at attach time.
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(loadMoreScrollHelper);
        unregisterAdapterDataObserver(adapterDataObserver);
        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreScrollHelper.setOnLoadMoreListener(onLoadMoreListener);
    }

    /**
     * After the enabled state changes, the helper is told that loading has finished through
     * loadmoreComplete.
     */
    public void setEnableLoadMore(boolean enableLoadMore) {
        loadMoreScrollHelper.enableLoadMore(enableLoadMore);
        loadmoreComplete();
    }

    /**
     * 完成加载更多
     */
    public void loadmoreComplete() {
        loadMoreScrollHelper.loadComplete();
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public List<T> getData() {
        return data;
    }

    public void setData(Collection<T> list) {
        // With empty input, data ends up cleared through clear(), which calls onDataChanged
        // only if data was not already empty.
        if (CollectionUtils.isEmpty(list)) {
            clear();
            return;
        }
        // Replacing goes through addData, so onDataChanged fires once, after the new items are in.
        data.clear();
        addData(list);
    }

    public void addData(Collection<T> list) {
        // Null or empty input changes nothing and fires no callback.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        data.addAll(list);
        onDataChanged(data);
    }

    public void clear() {
        if (data.isEmpty()) {
            return;
        }
        data.clear();
        onDataChanged(data);
    }

    public boolean append(T item) {
        boolean result = data.add(item);
        onDataChanged(data);
        return result;
    }

    /**
     * position must be between 0 and the current size, or ArrayList throws
     * IndexOutOfBoundsException; otherwise the result is always true.
     */
    public boolean append(int position, T item) {
        data.add(position, item);
        onDataChanged(data);
        return true;
    }

    /**
     * Returns the removed item; an out-of-range position throws before onDataChanged is called.
     */
    public T remove(int position) {
        T old = data.remove(position);
        onDataChanged(data);
        return old;
    }

    /**
     * 获取上下文对象
     *
     * @return 上下文对象
     */
    protected Context getContext() {
        return context;
    }

    /**
     * 获取{@link LayoutInflater}对象
     *
     * @return inflater
     */
    protected LayoutInflater getInflater() {
        return inflater;
    }
}
