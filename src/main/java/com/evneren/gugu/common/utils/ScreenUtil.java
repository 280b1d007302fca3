package com.evneren.gugu.common.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

/**
 * Screen metrics and dp/px conversion, from the system display metrics.
 */
public class ScreenUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * metrics().density);
    }

    public static int dpToPx(Resources resources, float dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int pxToDp(float px) {
        return Math.round(px / metrics().density);
    }

    public static int getWidthPixels() {
        return metrics().widthPixels;
    }

    public static int getHeightPixels() {
        return metrics().heightPixels;
    }

    /**
     * Height of the status bar from the system dimension, 0 when it has none.
     */
    public static int getStateBarHeight(Resources resources) {
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * How far a list has scrolled, assuming every row is as tall as the first visible one.
     */
    public static int getPullToRefreshListViewScrollY(ListView listView) {
        View first = listView.getChildAt(0);
        if (first == null) {
            return 0;
        }
        return listView.getFirstVisiblePosition() * first.getHeight() - first.getTop();
    }

    /**
     * The bottom edge of a view's visible area while it is scrolled to the top: its height.
     */
    public static int getScreenViewBottomHeight(View view) {
        return view.getHeight();
    }
}
