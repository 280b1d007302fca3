/*
 * Adds no behaviour: both constructors pass their arguments straight to the shared pager, so
 * layouts and code naming this class get the shared one.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The old name of the shared {@link com.evneren.gugu.common.widget.AutoScrollViewPager}.
 */
public class AutoScrollViewPager extends com.evneren.gugu.common.widget.AutoScrollViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
