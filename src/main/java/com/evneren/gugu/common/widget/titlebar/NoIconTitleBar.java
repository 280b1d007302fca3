/*
 * Back title bar whose canSetIconAlpha override answers false for every action, so no action is
 * treated as eligible for icon alpha changes, while the rest of the bar behaves as in the
 * superclass.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 没有图标透明度变化效果的TitleBar
 */
@Deprecated
public class NoIconTitleBar extends BackTitleBar {

    public NoIconTitleBar(@NonNull Context context) {
        super(context);
    }

    public NoIconTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoIconTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 不设置Icon渐变色
     */
    @Override
    protected boolean canSetIconAlpha(@NonNull Action action) {
        return false;
    }

}
