/*
 * Exposes the superclass tab page indicator under this package name; both constructors only pass
 * their arguments to the superclass, adding nothing.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared-base name of {@link com.evneren.gugu.widget.TabPageIndicator}.
 */
public class TabPageIndicator extends com.evneren.gugu.widget.TabPageIndicator {

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
