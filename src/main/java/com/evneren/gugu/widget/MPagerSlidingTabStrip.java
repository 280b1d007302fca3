/*
 * Adds to the shared tab strip only a record of the bound pager, so that setIndex can select a tab
 * by moving that pager. setViewPager must run first, and until it does, setIndex does nothing.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The old name of the shared {@link com.evneren.gugu.common.widget.MPagerSlidingTabStrip}; setIndex
 * selects a tab by moving its pager there.
 */
public class MPagerSlidingTabStrip extends com.evneren.gugu.common.widget.MPagerSlidingTabStrip {

    private ViewPager mPager;

    public MPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public MPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        super.setViewPager(pager);
    }

    public void setIndex(int index) {
        // The call is ignored when there is no pager or adapter, or when the index is out of
        // range; for example, index 3 with three pages does nothing.
        if (mPager != null && mPager.getAdapter() != null && index >= 0 && index < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(index);
        }
    }
}
