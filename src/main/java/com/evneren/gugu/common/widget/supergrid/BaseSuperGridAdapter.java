/*
 * Subclasses the adapter of the same name in the other package and adds nothing; its one
 * constructor hands context, items and column count straight to the superclass.
 */
package com.evneren.gugu.common.widget.supergrid;

import android.content.Context;

import java.util.List;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.supergrid.BaseSuperGridAdapter}.
 */
public abstract class BaseSuperGridAdapter extends com.evneren.gugu.widget.supergrid.BaseSuperGridAdapter {

    protected BaseSuperGridAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }
}
