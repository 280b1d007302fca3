/*
 * Adds nothing to the base tab strip; it keeps both view constructors so layouts can inflate it
 * under this package.
 */
package com.evneren.gugu.testdropmy;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the drag-top pages: {@link com.evneren.gugu.testdropmy.base.PagerSlidingTabStrip}.
 */
public class PagerSlidingTabStrip extends com.evneren.gugu.testdropmy.base.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
