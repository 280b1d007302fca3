package com.evneren.gugu.modules.conference.imagepicker.view;

import android.app.Activity;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

/**
 * Colours the status bar of one activity's window.
 */
public class SystemBarTintManager {

    private final Activity activity;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the status bar to the colour resource; windows before Lollipop keep theirs.
     */
    public void setStatusBarTintResource(@ColorRes int res) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, res));
        }
    }
}
