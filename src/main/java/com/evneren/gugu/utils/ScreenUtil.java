package com.evneren.gugu.utils;

/**
 * The old name of {@link com.evneren.gugu.common.utils.ScreenUtil}.
 */
public class ScreenUtil extends com.evneren.gugu.common.utils.ScreenUtil {
    /** How far a list is scrolled, in pixels, reckoned from its first shown row. */
    public static int getListViewScrollY(android.widget.ListView listView) {
        return getPullToRefreshListViewScrollY(listView);
    }

    /** The screen's density: pixels per density-independent pixel. */
    public static float getScreenDensity() {
        return android.content.res.Resources.getSystem().getDisplayMetrics().density;
    }
}
