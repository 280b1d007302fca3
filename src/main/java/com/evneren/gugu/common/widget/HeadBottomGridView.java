/*
 * Adds no behaviour: the two constructors simply forward the context, and the attribute set where
 * given, to the parent grid view's constructors.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.HeadBottomGridView}.
 */
public class HeadBottomGridView extends com.evneren.gugu.widget.HeadBottomGridView {

    public HeadBottomGridView(Context context) {
        super(context);
    }

    public HeadBottomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
