/*
 * A base adapter that leaves the count and per-position lookups to an AdapterData and exposes its
 * header, content and footer lists. While attached to a RecyclerView it links a
 * LoadMoreScrollHelper to three sources: scrolling, full data changes, and the list becoming
 * visible. Each one triggers an edge check. Detaching removes the listener, observer and layout
 * listener that attach added.
 */
package com.evneren.lib.recyclerview;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;

public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * A single helper per adapter; it is added as the scroll listener on attach, and the setters
     * below configure it.
     */
    private final @NonNull LoadMoreScrollHelper loadMoreScrollHelper = new LoadMoreScrollHelper();
    protected final @NonNull LayoutInflater inflater;
    private final @NonNull AdapterData data;
    private @Nullable RecyclerView.AdapterDataObserver adapterDataObserver;
    private @Nullable ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;

    public RecyclerAdapter(@NonNull LayoutInflater inflater, @NonNull AdapterData data) {
        this.inflater = inflater;
        this.data = data;
        // Load-more starts disabled, so callers must call setEnableLoadMore(true) before the
        // listener can fire.
        loadMoreScrollHelper.enableLoadMore(false);
    }

    @Override
    public int getItemCount() {
        // The count spans every position that AdapterData reports, across its header, content and
        // footer parts.
        return data.getItemCount();
    }

    public @NonNull Object getItemData(int position) {
        return data.getItemData(position);
    }

    public @Nullable Object removeItemData(int position) {
        return data.removeItemData(position);
    }

    public boolean isHeader(int position) {
        return data.isHeader(position);
    }

    public boolean isContent(int position) {
        return data.isContent(position);
    }

    public boolean isFooter(int position) {
        return data.isFooter(position);
    }

    /**
     * These getters return the DataList fields of AdapterData themselves, so any changes made
     * through them affect this adapter directly.
     */
    public @NonNull AdapterData.DataList getHeaders() {
        return data.headers;
    }

    public @NonNull AdapterData.DataList getContents() {
        return data.contents;
    }

    public @NonNull AdapterData.DataList getFooters() {
        return data.footers;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Scroll events let the helper detect when the list reaches its edge.
        recyclerView.addOnScrollListener(loadMoreScrollHelper);

        // Only the full onChanged is overridden, so only notifyDataSetChanged triggers a check. A
        // short list that fills less than one screen cannot be scrolled, and this check still lets
        // it reach load-more.
        adapterDataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                loadMoreScrollHelper.checkOnScrollToEdge(recyclerView);
            }
        };
        // Comparing with lastVisibility means a check runs only when the visibility changes to
        // VISIBLE, not on every layout pass.
        registerAdapterDataObserver(adapterDataObserver);
        // Check the load-more edge again whenever the list becomes visible
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at -1, which matches no visibility constant, so the first layout always
            // counts as a change.
            private int lastVisibility = -1;

            @Override
            public void onGlobalLayout() {
                int visibility = recyclerView.getVisibility();
                if (visibility != lastVisibility) {
                    lastVisibility = visibility;
                    if (lastVisibility == View.VISIBLE) {
                        loadMoreScrollHelper.checkOnScrollToEdge(recyclerView);
                    }
                }
            }
        });
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Each listener is removed and its field cleared, so a later attach starts fresh and
        // registers new instances.
        recyclerView.removeOnScrollListener(loadMoreScrollHelper);
        if (adapterDataObserver != null) {
            unregisterAdapterDataObserver(adapterDataObserver);
            adapterDataObserver = null;
        }
        if (onGlobalLayoutListener != null) {
            recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
            onGlobalLayoutListener = null;
        }
    }

    /** Set load more listener
     * @param onLoadMoreListener Load more listener
     * @return this object
     */
    public @NonNull RecyclerAdapter setOnLoadMoreListener(@Nullable OnLoadMoreListener onLoadMoreListener) {
        loadMoreScrollHelper.setOnLoadMoreListener(onLoadMoreListener);
        return this;
    }

    /**
     * Enable load more
     * @param enable Enable
     * @return this object
     */
    public @NonNull RecyclerAdapter setEnableLoadMore(boolean enable) {
        // After toggling, loadComplete always runs too.
        loadMoreScrollHelper.enableLoadMore(enable);
        loadMoreComplete();
        return this;
    }

    /** Load more completely */
    public @NonNull RecyclerAdapter loadMoreComplete() {
        loadMoreScrollHelper.loadComplete();
        return this;
    }

}
