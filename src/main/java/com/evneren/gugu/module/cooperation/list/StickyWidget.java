/*
 * Pins a header view while a RecyclerView is scrolled past it, by moving that view between a
 * container inside the list and a fixed suspension container. The scroll listener adds each dy to
 * totalScrollY, finds the list-side container through the Listener, records once the offset at
 * which that container reaches the top, and moves the view when totalScrollY crosses that offset.
 * The data observer resets the offset to zero and scrolls to the top whenever the item count
 * shrinks. bind needs an adapter already attached, and unbind must run while that same adapter is
 * attached.
 */
package com.evneren.gugu.module.cooperation.list;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class StickyWidget {
    private RecyclerView recyclerView;
    private ViewGroup layoutStickyBySuspension;
    private ViewGroup layoutStickyByRecyclerView;
    private Listener listener;
    /**
     * Sticky state after the last scroll event; onStickyChanged runs only when the newly computed
     * state differs from it.
     */
    private boolean isStickyLast = false;
    private View stickyView = null;
    /**
     * Sum of every dy passed to onScrolled since binding or since the last shrink of the data.
     */
    private int totalScrollY = 0;
    /**
     * Scroll offset at which the list-side container reaches the top. Example: a container top of
     * 300 at totalScrollY 0 gives 300, so the view pins when totalScrollY reaches 300 and returns
     * when it drops to 299. getTopMargin reports this value.
     */
    private int stickyTopByRecyclerView;
    private RecyclerView.AdapterDataObserver adapterDataObserver;
    private RecyclerView.OnScrollListener onScrollListener;

    public static StickyWidget bind(@NonNull RecyclerView recyclerView, @NonNull ViewGroup layoutStickyBySuspension, @NonNull Listener listener) {
        return new StickyWidget(recyclerView, layoutStickyBySuspension, listener);
    }

    private StickyWidget(@NonNull RecyclerView recyclerView, @NonNull ViewGroup layoutStickyBySuspension, @NonNull Listener listener) {
        this.recyclerView = recyclerView;
        this.layoutStickyBySuspension = layoutStickyBySuspension;
        this.listener = listener;
        this.onScrollListener = new CustomOnScrollListener();
        this.adapterDataObserver = new CustomAdapterDataObserver();
        recyclerView.addOnScrollListener(this.onScrollListener);
        // getAdapter() is dereferenced here, so binding before an adapter is set throws a
        // NullPointerException.
        recyclerView.getAdapter().registerAdapterDataObserver(this.adapterDataObserver);
    }

    public void unbind() {
        this.recyclerView.removeOnScrollListener(this.onScrollListener);
        this.recyclerView.getAdapter().unregisterAdapterDataObserver(this.adapterDataObserver);
        // Once these references are cleared the widget cannot be used again; call bind to create a
        // new one.
        this.recyclerView = null;
        this.listener = null;
        this.adapterDataObserver = null;
        this.layoutStickyBySuspension = null;
        this.layoutStickyByRecyclerView = null;
        this.stickyView = null;
    }

    public boolean isSticky() {
        return this.isStickyLast;
    }

    public int getTopMargin() {
        return this.stickyTopByRecyclerView;
    }

    private class CustomOnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            totalScrollY += dy;
            if (layoutStickyByRecyclerView == null) {
                // Lookup repeats on each event until the Listener returns a container; while it
                // returns null, the event is ignored.
                layoutStickyByRecyclerView = listener.findStickyView(recyclerView);
            }
            if (layoutStickyByRecyclerView == null) {
                return;
            }
            // The view comes from the list-side container first, otherwise from the suspension
            // container, which covers a view that already sits in the suspension container.
            if (stickyView == null) {
                if (layoutStickyByRecyclerView.getChildCount() > 0) {
                    stickyView = layoutStickyByRecyclerView.getChildAt(0);
                }
                if (stickyView == null && layoutStickyBySuspension.getChildCount() > 0) {
                    stickyView = layoutStickyBySuspension.getChildAt(0);
                }
            }
            if (stickyView == null) {
                return;
            }
            // Captured once. Adding totalScrollY turns the container's current on-screen top into
            // an offset from the start of the list, and a result of 0 or below is computed again
            // on the next event.
            if (stickyTopByRecyclerView <= 0) {
                stickyTopByRecyclerView = layoutStickyByRecyclerView.getTop() + totalScrollY;
            }
            boolean isStickyCurr = totalScrollY >= stickyTopByRecyclerView;
            if (isStickyCurr != isStickyLast) {
                onStickyChanged(isStickyCurr);
            }
            isStickyLast = isStickyCurr;
        }

        // Moves the sticky view between the list container and the suspension container
        private void onStickyChanged(boolean sticky) {
            ((ViewGroup) stickyView.getParent()).removeView(stickyView);
            // The view is removed from whichever container holds it before it is added, because an
            // Android View can have only one parent.
            if (sticky) {
                layoutStickyBySuspension.addView(stickyView);
            } else {
                layoutStickyByRecyclerView.addView(stickyView);
            }
        }
    }

    private class CustomAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        /**
         * Initialised from the current item count when the constructor creates this observer,
         * after recyclerView has been assigned.
         */
        private int lastDataSize = recyclerView.getAdapter().getItemCount();

        @Override
        public void onChanged() {
            super.onChanged();
            doChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            doChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            doChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            doChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            super.onItemRangeMoved(fromPosition, toPosition, itemCount);
            doChanged();
        }

        // When the data shrinks, scroll back to the top and reset the tracked offset
        private void doChanged() {
            int size = recyclerView.getAdapter().getItemCount();
            // Example: going from 40 items to 10 resets the offset and scrolls to the top, while
            // going from 10 to 40 only records the new count. stickyTopByRecyclerView and the
            // sticky state are not reset here.
            if (lastDataSize > size) {
                totalScrollY = 0;
                recyclerView.scrollToPosition(0);
                recyclerView.scrollTo(0, 0);
            }
            lastDataSize = size;
        }
    }

    public interface Listener {
        @Nullable
        ViewGroup findStickyView(android.support.v7.widget.RecyclerView recyclerView);
    }
}
