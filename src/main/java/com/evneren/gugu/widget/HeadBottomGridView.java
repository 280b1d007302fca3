/*
 * Records each adapter passed to setAdapter before handing it to the grid, so callers can read
 * back through getOriginalAdapter the exact adapter they set.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid that remembers the adapter it was given.
 */
public class HeadBottomGridView extends GridView {

    private ListAdapter mOriginalAdapter;

    public HeadBottomGridView(Context context) {
        super(context);
    }

    public HeadBottomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadBottomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stored before the grid sees it; a null adapter is kept as null.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        mOriginalAdapter = adapter;
        super.setAdapter(adapter);
    }

    public ListAdapter getOriginalAdapter() {
        return mOriginalAdapter;
    }
}
