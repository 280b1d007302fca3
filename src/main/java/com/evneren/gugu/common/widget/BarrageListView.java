/*
 * Adds no behaviour: both constructors only pass the context, and the attribute set when given, to
 * the parent view's matching constructors.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.BarrageListView}.
 */
public class BarrageListView extends com.evneren.gugu.widget.BarrageListView {

    public BarrageListView(Context context) {
        super(context);
    }

    public BarrageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
