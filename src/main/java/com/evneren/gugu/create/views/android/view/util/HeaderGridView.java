/*
 * setAdapter wraps the given adapter in a HeaderAdapter, which puts one grid row per header in
 * front of its items. The wrapper listens to the wrapped adapter and passes its change and
 * invalidation notices on to the grid. Adding or removing a header notifies the wrapper, so the
 * number of header cells is worked out again.
 */
package com.evneren.gugu.create.views.android.view.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A grid with header views above its items. Each header takes a whole row: it stands in the row's
 * first cell, drawn across the grid's width, and the row's other cells stay empty. The given
 * adapter's items follow the header rows.
 */
public class HeaderGridView extends com.evneren.gugu.modules.create.views.android.HeaderGridView {

    /**
     * List order is row order: header i takes positions i*columns to i*columns+columns-1.
     */
    private final ArrayList<View> mHeaders = new ArrayList<View>();
    private ListAdapter mOriginal;
    private HeaderAdapter mWrapper;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Headers may be added before setAdapter; the wrapper counts them when it is made.
     */
    public void addHeaderView(View view) {
        mHeaders.add(view);
        if (mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
    }

    public boolean removeHeaderView(View view) {
        boolean removed = mHeaders.remove(view);
        if (removed && mWrapper != null) {
            mWrapper.notifyDataSetChanged();
        }
        return removed;
    }

    public int getHeaderViewCount() {
        return mHeaders.size();
    }

    /**
     * The old wrapper unregisters its observer first, so changes to the old adapter no longer
     * reach a wrapper the grid has dropped. A null adapter leaves the grid with no adapter and no
     * wrapper.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mWrapper != null) {
            mWrapper.release();
        }
        mOriginal = adapter;
        mWrapper = adapter == null ? null : new HeaderAdapter(adapter);
        super.setAdapter(mWrapper);
    }

    /**
     * A column count below 1 is taken as 1, so header cell counts and the row division never use
     * zero or a negative number.
     */
    private int columns() {
        int n = getNumColumns();
        return n > 0 ? n : 1;
    }

    /** Puts the header rows in front of the wrapped adapter's items. */
    private class HeaderAdapter extends android.widget.BaseAdapter {
        private final ListAdapter mAdapter;
        private final DataSetObserver mObserver;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            };
            adapter.registerDataSetObserver(mObserver);
        }

        private void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
        }

        /**
         * Example: 2 headers in 3 columns give 6 header cells, so grid position 7 is adapter item
         * 1.
         */
        private int headerCells() {
            return mHeaders.size() * columns();
        }

        @Override
        public int getCount() {
            return headerCells() + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            return position < cells ? null : mAdapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            // Header cells have no adapter item, so they get id -1.
            return position < cells ? -1 : mAdapter.getItemId(position - cells);
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            // Header cells are never enabled, so the grid does not treat them as clickable items.
            return position >= cells && mAdapter.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            // IGNORE_ITEM_VIEW_TYPE keeps the grid from recycling header cells into adapter item
            // views, or item views into header cells.
            return position < cells ? IGNORE_ITEM_VIEW_TYPE : mAdapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return mAdapter.getView(position - cells, convertView, parent);
            }
            // Example with 3 columns: position 4 is row 1, column 1, so it gets a filler. Position
            // 3 is column 0 and gets header 1.
            int row = position / columns();
            if (position % columns() != 0) {
                // A new filler is made on each call. Its minimum height is copied from the header
                // so the row keeps the header's height; a header not yet laid out reports 0.
                View empty = new View(getContext());
                View header = mHeaders.get(row);
                empty.setMinimumHeight(header.getHeight());
                return empty;
            }
            View header = mHeaders.get(row);
            // A view may have only one parent, and each call wraps the header in a new holder, so
            // it is taken out of any earlier holder first.
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            FullWidthLayout holder = new FullWidthLayout(getContext());
            holder.addView(header);
            return holder;
        }
    }

    /** A cell that measures its header across the grid's full width. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The holder is forced to the grid's inner width, not the column width, so the header
            // spans the whole row and covers the empty cells beside it.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }
}
