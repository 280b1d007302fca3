/*
 * Builds one centred text tab for each page of a pager's adapter, inside a row that scrolls
 * sideways. A tab is selected by moving the pager, marking the tab and scrolling it into view.
 * setViewPager stores the pager and builds the tabs, but tabs are rebuilt only in
 * notifyDataSetChanged, so that method must be called again after the adapter's pages change. Tab
 * taps and rebuilds both go through setCurrentItem.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs named after the pages of a pager; tapping a tab shows its page and the current
 * page's tab is shown selected.
 */
public class TabPageIndicator extends HorizontalScrollView {

    private final LinearLayout mTabs;
    private ViewPager mViewPager;
    private int mSelected;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new LinearLayout(context);
        // The row wraps its content, so it can grow wider than this view and be scrolled.
        addView(mTabs, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        mTabs.removeAllViews();
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            // This converts 12 density-independent pixels to pixels, giving 24 at density 2.
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, 0, pad, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            mTabs.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection across a rebuild, clamped to the last page: a selection of 4 with
        // three pages becomes 2, and with no pages it becomes 0.
        setCurrentItem(Math.min(mSelected, Math.max(0, count - 1)));
    }

    public void setCurrentItem(int item) {
        mSelected = item;
        if (mViewPager != null && mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            tab.setSelected(i == item);
            if (i == item) {
                // Centres the tab: a tab at left 300 and width 100, in a view 400 wide, gives
                // scroll x 300 - 150 = 150.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
    }
}
