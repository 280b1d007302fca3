/*
 * Shows a FloatView as an overlay window near the bottom-right corner of the screen, and removes
 * it again. show builds new layout params from the view's preferred size and the display size,
 * passes that same params object to the view through setWindowParams, then adds the view; dismiss
 * removes it. Exceptions from addView or removeView are printed and swallowed, so calling dismiss
 * without a prior show only prints a stack trace.
 */
package com.evneren.gugu.module.live;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

import com.evneren.lib.core.app.DisplayUtils;

public class FloatWindow {

    private final WindowManager windowManager;

    private final FloatView floatView;

    private final Context context;

    public FloatWindow(WindowManager windowManager, FloatView floatView) {
        if (windowManager == null || floatView == null) {
            throw new IllegalArgumentException("window manager must not be null");
        }
        this.windowManager = windowManager;
        this.floatView = floatView;
        // The application context is used only in show, to fill in packageName.
        this.context = floatView.getContext().getApplicationContext();
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.packageName = context.getPackageName();
        params.flags = 82344;
        // Apps targeting Android O or later may not use TYPE_SYSTEM_ALERT for overlays, so the
        // window type is chosen by SDK level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = floatView.preferWidth();
        params.height = floatView.preferHeight();
        // With START|TOP gravity, x and y count from the top-left, which leaves a 12 dp margin on
        // the right and 86 dp at the bottom; e.g. a 1080 px wide screen, a 300 px wide view and 12
        // dp = 36 px at 3x density give x = 1080 - 300 - 36 = 744.
        params.x = DisplayUtils.getWidthPixels() - params.width - DisplayUtils.dp2px(12.0F);
        params.y = DisplayUtils.getHeightPixels() - params.height - DisplayUtils.dp2px(86.0F);
        floatView.setWindowParams(params);
        try {
            windowManager.addView(floatView, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismiss() {
        try {
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
