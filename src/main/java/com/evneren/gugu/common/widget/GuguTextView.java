/*
 * Adds no behaviour: each constructor only passes its context, plus the attribute set when given,
 * to the parent text view.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.GuguTextView}.
 */
public class GuguTextView extends com.evneren.gugu.widget.GuguTextView {

    public GuguTextView(Context context) {
        super(context);
    }

    public GuguTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
