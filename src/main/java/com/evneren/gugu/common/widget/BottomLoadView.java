/*
 * Adds no behaviour: each constructor hands its context, and the attribute set where present,
 * straight to the parent view's constructor.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.BottomLoadView}.
 */
public class BottomLoadView extends com.evneren.gugu.widget.BottomLoadView {

    public BottomLoadView(Context context) {
        super(context);
    }

    public BottomLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
