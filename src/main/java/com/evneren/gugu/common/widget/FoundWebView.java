/*
 * Adds no behaviour: both constructors just forward the context, and the attribute set when
 * present, to the parent class constructors.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.FoundWebView}.
 */
public class FoundWebView extends com.evneren.gugu.widget.FoundWebView {

    public FoundWebView(Context context) {
        super(context);
    }

    public FoundWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
