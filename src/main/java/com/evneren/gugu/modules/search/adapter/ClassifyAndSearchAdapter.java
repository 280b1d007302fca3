package com.evneren.gugu.modules.search.adapter;

import android.content.Context;

/**
 * The classify grid of the search page; the grid adapter of the shared
 * com.evneren.gugu.adapter package does the work.
 */
public class ClassifyAndSearchAdapter extends com.evneren.gugu.adapter.ClassifyAndSearchAdapter {

    public ClassifyAndSearchAdapter(Context context) {
        super(context);
    }
}
