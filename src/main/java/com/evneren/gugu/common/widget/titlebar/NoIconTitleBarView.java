/*
 * A back-button title bar whose icons are never recolored when its background alpha changes;
 * button backgrounds still fade.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

public class NoIconTitleBarView extends BackTitleBarView {

    public NoIconTitleBarView(@NonNull Context context) {
        super(context);
    }

    public NoIconTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoIconTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    boolean canSetIconAlpha(@NonNull Action action) {
        // False for every action skips the white and dark filters in setBackgroundAlpha().
        return false;
    }
}
