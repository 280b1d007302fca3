package com.evneren.gugu.start;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Shadows;

/** Whether a control that a test taps by id is where a person can tap it. */
public final class Shown {
    private Shown() {
    }

    /** The view is shown and lies inside its window, with a size above 0, its centre not hidden by a parent's edge. */
    public static boolean inWindow(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View window = v.getRootView();
        Rect shown = new Rect();
        return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                && at[0] + v.getWidth() <= window.getWidth() && at[1] + v.getHeight() <= window.getHeight()
                && v.getGlobalVisibleRect(shown) && shown.contains(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    /** A finger on the screen at the view's centre: the view on top there takes it, as on a device, and its click runs. */
    public static void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = v.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // the click the finger's lift posts
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
