/*
 * Measurement helpers for the guide overlay: status bar height, full display height, and a view's
 * bounds in window coordinates.
 */
package com.evneren.gugu.common.widget.guide;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.app.DisplayUtils;

class GuideHelper {

    /**
     * Cached across calls; -1 means not measured yet, and once positive it is never recomputed.
     */
    private static int statusBarHeight = -1;

    static int getStatusBarHeight(@NonNull View view) {
        View contentView = view.getRootView().findViewById(android.R.id.content);
        if (contentView == null) {
            return 0;
        }

        // Fallback order: top of the content view in the window, then the DisplayUtils value, then
        // 25dp.
        if (statusBarHeight <= 0) {
            Rect out = new Rect();
            getLocationInWindow(contentView, out);
            statusBarHeight = out.top;
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = DisplayUtils.getStatusHeightPx();
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = DisplayUtils.dp2px(25);
        }
        return statusBarHeight;
    }

    static int getContentHeight() {
        // getRealSize needs API 17, so older devices use the DisplayUtils height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return DisplayUtils.getHeightPixels();
        }

        // The real size of the default display, including areas taken by system bars.
        Point point = new Point();
        ((WindowManager) AppUtils.getApplication().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    static void getLocationInWindow(@NonNull View view, @NonNull Rect out) {
        int width = view.getWidth();
        int height = view.getHeight();
        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        // Example: a 100x50 view at window position (10, 40) gives the Rect (10, 40, 110, 90).
        out.set(viewLocation[0], viewLocation[1], viewLocation[0] + width, viewLocation[1] + height);
    }

}
