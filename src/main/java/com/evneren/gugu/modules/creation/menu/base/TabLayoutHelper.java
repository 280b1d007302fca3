package com.evneren.gugu.modules.creation.menu.base;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Small helpers for the menus' TabLayouts.
 */
public class TabLayoutHelper {

    /**
     * Narrows the selected-tab indicator to indicatorWidth pixels, or to the tab's word where that
     * is wider. The indicator spans its tab view, so each tab view is made that wide and centred by
     * margins in the space the tab had.
     * This runs after the next layout, when the tabs' widths are known.
     */
    public static void updateIndicatorWidth(final TabLayout tabLayout, final int indicatorWidth) {
        updateIndicatorWidth(tabLayout, indicatorWidth, -1);
    }

    /**
     * Same, for tabs that each take itemWidth pixels.
     */
    public static void updateIndicatorWidth(final TabLayout tabLayout, final int indicatorWidth, final int itemWidth) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout.getChildCount() == 0 || !(tabLayout.getChildAt(0) instanceof ViewGroup)) {
                    return;
                }
                ViewGroup strip = (ViewGroup) tabLayout.getChildAt(0);
                for (int i = 0; i < strip.getChildCount(); i++) {
                    View tabView = strip.getChildAt(i);
                    int width = itemWidth > 0 ? itemWidth : tabView.getWidth();
                    tabView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int wordWidth = width > 0 ? Math.min(width, tabView.getMeasuredWidth()) : tabView.getMeasuredWidth();
                    int tabWidth = Math.max(indicatorWidth, wordWidth);
                    int margin = Math.max(0, (width - tabWidth) / 2);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.leftMargin = margin;
                    params.rightMargin = margin;
                    tabView.setLayoutParams(params);
                }
                strip.requestLayout();
            }
        });
    }

    /**
     * An OnTabSelectedListener that does nothing; override what is needed.
     */
    public static class SimpleOnTabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
