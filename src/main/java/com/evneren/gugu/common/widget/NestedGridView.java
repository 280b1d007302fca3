/*
 * Exposes the superclass grid view under this package name; both constructors only pass their
 * arguments on, with no behavior added.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.NestedGridView}.
 */
public class NestedGridView extends com.evneren.gugu.widget.NestedGridView {

    public NestedGridView(Context context) {
        super(context);
    }

    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
