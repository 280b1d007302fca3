package com.evneren.lib.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

/**
 * The collapsing part of an app bar, whose status bar scrim can be switched off and on again.
 */
public class CollapsingLayout extends CollapsingToolbarLayout {
    private Drawable hiddenStatusBarScrim;

    public CollapsingLayout(@NonNull Context context) {
        super(context);
    }

    public CollapsingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Hiding keeps the current scrim so that showing again puts it back.
     */
    public void setShowStatusBarScrim(boolean show) {
        if (show) {
            if (getStatusBarScrim() == null && hiddenStatusBarScrim != null) {
                setStatusBarScrim(hiddenStatusBarScrim);
            }
        } else if (getStatusBarScrim() != null) {
            hiddenStatusBarScrim = getStatusBarScrim();
            setStatusBarScrim(null);
        }
    }
}
