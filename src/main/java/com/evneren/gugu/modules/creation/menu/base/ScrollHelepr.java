/*
 * Gives one callback shape, the view plus its new scroll x and y, on every API level. From API 23
 * it uses the view's own scroll listener, which replaces any listener set there before. Below that
 * it listens to the whole view tree, whose callbacks fire for any scroll in the window.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Reports a view's scroll position whenever it scrolls. Before API 23 the window's scroll
 * notifications are used, passed on only when this view's position changed.
 */
public class ScrollHelepr {

    public interface OnScrollChangeListener {
        void onScrollChange(View view, int scrollX, int scrollY);
    }

    public static void setOnScrollChangeListener(final View view, final OnScrollChangeListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    listener.onScrollChange(v, scrollX, scrollY);
                }
            });
            return;
        }
        view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // These start at the position at registration. For example, starting at (0,0), a
            // window scroll that leaves this view at (0,0) is dropped, while one that moves it to
            // (0,40) reports 0 and 40.
            private int lastX = view.getScrollX();
            private int lastY = view.getScrollY();

            @Override
            public void onScrollChanged() {
                if (view.getScrollX() != lastX || view.getScrollY() != lastY) {
                    lastX = view.getScrollX();
                    lastY = view.getScrollY();
                    listener.onScrollChange(view, lastX, lastY);
                }
            }
        });
    }
}
