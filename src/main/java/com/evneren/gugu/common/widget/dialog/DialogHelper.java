/*
 * Static helpers that shape a Dialog's window before it is shown. Each applies the
 * TranslucentDialog theme to the dialog's context, drops the title, clears decor padding and sets
 * size and gravity, then returns the same dialog for chaining. setFullScreen2 and setOnBottom call
 * requestFeature unguarded, so they must run before the dialog's content is set.
 */
package com.evneren.gugu.common.widget.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * Not instantiable; every member is static.
 */
public class DialogHelper {
    private DialogHelper() {
    }

    /**
     * Full screen for dialog
     */
    public static Dialog setFullScreen2(@NonNull Dialog dialog) {
        dialog.getContext().setTheme(R.style.TranslucentDialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }

    public static Dialog setOnBottom(@NonNull Dialog dialog, float heightDp) {
        dialog.getContext().setTheme(R.style.TranslucentDialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // heightDp is converted to pixels, so the bottom panel keeps the same physical size
            // across screen densities.
            lp.height = DisplayUtils.dp2px(heightDp);
            lp.gravity = Gravity.BOTTOM;
            window.setAttributes(lp);
        }
        return dialog;
    }

    public static Dialog setFullScreen(@NonNull Dialog dialog) {
        dialog.getContext().setTheme(R.style.TranslucentDialog);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Wrapped so this helper still works when content was already added, where
            // requestFeature throws.
            try {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            } catch (Throwable e) {

            }
            // Colour 0 is fully transparent in ARGB, so the window draws no background of its own.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getWidthPixels();
            // Fills the screen below the status bar: full height minus the status-bar height,
            // anchored at the top.
            lp.height = DisplayUtils.getHeightPixels() - DisplayUtils.getStatusHeightPx();
            lp.gravity = Gravity.TOP;
            window.setAttributes(lp);
        }
        return dialog;
    }

    public static Dialog setFullScreenAndImmersive(@NonNull Dialog dialog) {
        // Starts from setFullScreen's setup, then replaces its reduced height with MATCH_PARENT
        // below.
        setFullScreen(dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            int uiOptions = decorView.getSystemUiVisibility();
            // Below API 21 the current flags are written back unchanged.
            if (Build.VERSION.SDK_INT >= 21) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            decorView.setSystemUiVisibility(uiOptions);

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = DisplayUtils.getWidthPixels();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        return dialog;
    }
}
