/*
 * An ArrayAdapter whose positions are rows, not elements: with bucket size n, row p holds elements
 * p*n through p*n+n-1. The count is the number of rows, plus one load-more row when that row is
 * active. getView either returns the shared progress row, which also calls onLoadMore, or builds
 * and reuses rows. With n of 1 the subclass's view is the row itself; otherwise the row is a
 * horizontal LinearLayout of equal-weight cells. The load-more row appears only after both
 * setLoadMoreListener and enableLoadMore.
 */
package com.evneren.gugu.create.views.android.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.List;

/**
 * An array adapter over a list of elements that a subclass turns into views (newView once, bindView
 * for every showing). Elements are shown in rows of bucketSize side by side (one by default). With
 * loading more enabled, a last row shows progress and, when it comes into view, asks the
 * {@link LoadMoreListener} for the next page.
 */
public abstract class BucketListAdapter<T> extends ArrayAdapter<T> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /**
     * Two view types, so the list never hands a recycled element row to the progress position or
     * the other way round.
     */
    private static final int TYPE_ELEMENT = 0;
    private static final int TYPE_LOAD_MORE = 1;

    /**
     * The same list the ArrayAdapter holds; changes to it show after notifyDataSetChanged.
     */
    private final List<T> mElements;
    private final int mBucketSize;
    private LoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled;
    /**
     * Built on first need and returned for every load-more position.
     */
    private View mLoadMoreView;
    private AbsListView mListView;

    public BucketListAdapter(Context ctx, List<T> elements) {
        this(ctx, elements, 1);
    }

    public BucketListAdapter(Context ctx, List<T> elements, int bucketSize) {
        super(ctx, 0, elements);
        mElements = elements;
        // Sizes below 1 become 1, which also keeps rowCount from dividing by zero.
        mBucketSize = Math.max(1, bucketSize);
    }

    protected abstract View newView(int position, T element);

    protected abstract void bindView(View view, int position, T element);

    public Context getmContext() {
        return getContext();
    }

    public List<T> getList() {
        return mElements;
    }

    public T getElement(int index) {
        return mElements.get(index);
    }

    /** The list or grid that shows this adapter. */
    public void setListView(AbsListView listView) {
        mListView = listView;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void enableLoadMore() {
        mLoadMoreEnabled = true;
        notifyDataSetChanged();
    }

    public void disableLoadMore() {
        mLoadMoreEnabled = false;
        notifyDataSetChanged();
    }

    private int rowCount() {
        int count = mElements == null ? 0 : mElements.size();
        // Rounds up: 7 elements in rows of 3 give (7 + 2) / 3 = 3 rows, the last holding one
        // element.
        return (count + mBucketSize - 1) / mBucketSize;
    }

    private boolean showsLoadMore() {
        // The load-more row needs loading enabled, a listener, and at least one element.
        return mLoadMoreEnabled && mLoadMoreListener != null && mElements != null && mElements.size() > 0;
    }

    @Override
    public int getCount() {
        return showsLoadMore() ? rowCount() + 1 : rowCount();
    }

    /** The element at a place in the list (a row's first element when elements stand in rows). */
    @Override
    public T getItem(int position) {
        // Example: row 2 with bucket size 3 gives element 6; the load-more row and rows past the
        // list give null.
        int index = position * mBucketSize;
        return mElements != null && index < mElements.size() ? mElements.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return showsLoadMore() && position == rowCount() ? TYPE_LOAD_MORE : TYPE_ELEMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // onLoadMore runs every time the list asks for this row, so it can be called again before
        // the next page arrives.
        if (showsLoadMore() && position == rowCount()) {
            mLoadMoreListener.onLoadMore();
            return loadMoreView();
        }
        if (mBucketSize == 1) {
            // A convertView here always comes from an earlier element row, because the progress
            // row has its own type, so it is only rebound.
            T element = mElements.get(position);
            View view = convertView != null ? convertView : newView(position, element);
            bindView(view, position, element);
            return view;
        }
        // A row is reused only if it carries the class tag set below, so other views are never
        // taken for rows.
        LinearLayout row = convertView instanceof LinearLayout && convertView.getTag() == BucketListAdapter.class
                ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setTag(BucketListAdapter.class);
        }
        for (int i = 0; i < mBucketSize; i++) {
            int index = position * mBucketSize + i;
            View cell = i < row.getChildCount() ? row.getChildAt(i) : null;
            if (index < mElements.size()) {
                T element = mElements.get(index);
                // A placeholder left by a short row is replaced by a real cell once this row has
                // an element at that slot.
                if (cell == null || cell.getTag(android.R.id.empty) != null) {
                    if (cell != null) {
                        row.removeViewAt(i);
                    }
                    cell = newView(index, element);
                    // Width 0 with weight 1 gives each cell an equal share of the row.
                    row.addView(cell, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                }
                cell.setVisibility(View.VISIBLE);
                bindView(cell, index, element);
            } else if (cell != null) {
                // INVISIBLE rather than GONE keeps the cell's share of width, so a short last row
                // lines up with full rows.
                cell.setVisibility(View.INVISIBLE);
            } else {
                // A new short row gets weighted 1-pixel placeholders for missing slots, tagged so
                // a later reuse can swap them for real cells.
                View empty = new View(getContext());
                empty.setTag(android.R.id.empty, Boolean.TRUE);
                row.addView(empty, i, new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }
        return row;
    }

    /** A list row that shows the list is loading more. */
    private View loadMoreView() {
        if (mLoadMoreView == null) {
            FrameLayout frame = new FrameLayout(getContext());
            ProgressBar bar = new ProgressBar(getContext());
            frame.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            frame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mLoadMoreView = frame;
        }
        return mLoadMoreView;
    }
}
