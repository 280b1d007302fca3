/*
 * Screen sizes and unit conversions, read from the application's display metrics, or from the
 * system's when AppUtils has no application. Conversions round to nearest by adding 0.5 before
 * truncating.
 */
package com.evneren.lib.core.app;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions, read from the application's display metrics.
 */
public class DisplayUtils {

    /**
     * The metrics are fetched again on each call, never cached in this class.
     */
    private static DisplayMetrics metrics() {
        return AppUtils.getApplication() != null
                ? AppUtils.getApplication().getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int dp2px(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int px2dp(float px) {
        // Example: 45px at density 3.0 gives 15.5 before the cast, so the result is 15.
        return (int) (px / getDensity() + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    public static int getWidthPixels() {
        return metrics().widthPixels;
    }

    public static int getHeightPixels() {
        return metrics().heightPixels;
    }

    public static int getWidthDp() {
        return px2dp(getWidthPixels());
    }

    public static int getHeightDp() {
        return px2dp(getHeightPixels());
    }

    public static int getStatusHeightPx() {
        Resources res = AppUtils.getApplication() != null ? AppUtils.getApplication().getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and then the height
        // reported is 0.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusHeightDp() {
        return px2dp(getStatusHeightPx());
    }
}
