/*
 * Sets an activity's window flags and system UI visibility bits to colour, overlay or lighten its
 * status bar. The overlay helper combines the others: it sets or clears the layout bits, makes the
 * bar transparent only when overlaying, and then applies the icon shade. A null activity is
 * ignored, and getStatusBarColor reports black in that case.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colour and overlay helpers. They need Lollipop (light icons need Marshmallow) and
 * do nothing on older systems.
 */
public class UITools {

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the colour, so it is cleared and the window is
        // told to draw the bar background itself.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * color with its alpha replaced by alpha (0 to 255).
     */
    public static void setStatusBarColor(Activity activity, int alpha, int color) {
        // Example: alpha 128 with 0xFFFF0000 gives 0x80FF0000; only the top byte changes.
        setStatusBarColor(activity, Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }

    public static int getStatusBarColor(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return Color.BLACK;
        }
        return activity.getWindow().getStatusBarColor();
    }

    /**
     * Lets the content draw under a transparent status bar when overlay is set.
     */
    public static void appOverlayStatusBar(Activity activity, boolean overlay, boolean lightStatusBar) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The current bits are read first so that only the two layout bits change and the
        // light-icon bit and other flags survive.
        int flags = decor.getSystemUiVisibility();
        if (overlay) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            flags &= ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        decor.setSystemUiVisibility(flags);
        if (overlay) {
            setStatusBarColor(activity, Color.TRANSPARENT);
        }
        // Runs on both branches, so turning overlay off still resets the icon shade; the colour,
        // though, stays transparent after an earlier overlay.
        setIsLightStatusBar(activity, lightStatusBar);
    }

    /**
     * Dark status bar icons when light is set.
     */
    public static void setIsLightStatusBar(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
