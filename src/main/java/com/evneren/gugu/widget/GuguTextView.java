/*
 * Behaves exactly as a plain TextView; both constructors only pass their arguments on, so any
 * styling comes from the layouts that use it.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view for tab titles.
 */
public class GuguTextView extends TextView {

    public GuguTextView(Context context) {
        super(context);
    }

    public GuguTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
