/*
 * Extends the back title bar with bulk setters that walk its actions. They show or hide every
 * right action, or apply one background, foreground color or background alpha to all actions at
 * once. Each constructor runs init after the superclass constructor, so the right container
 * already exists when its direction is set. setBackgroundAlpha also keeps the underline paint's
 * alpha in step with the bar's own background.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;

import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.core.app.ResourcesUtils;

/**
 * 主要的好处提供了更多的设置属性
 */
@Deprecated
public class AdvancedTitleBar extends BackTitleBar {

    public AdvancedTitleBar(@NonNull Context context) {
        super(context);
        init(context);
    }

    public AdvancedTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AdvancedTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Only a DefaultActionContainer accepts a direction; any other container is left as built.
        if (mRightContainer instanceof DefaultActionContainer) {
            ((DefaultActionContainer) mRightContainer).setActionDirection(2);
        }
    }

    public void showRightActions() {
        // Only the right container's actions are touched; left actions keep their visibility, and
        // hideRightActions mirrors this with GONE.
        for (Action action : mRightContainer.getActionList()) {
            action.setVisible(VISIBLE);
        }
    }

    public void hideRightActions() {
        for (Action action : mRightContainer.getActionList()) {
            action.setVisible(GONE);
        }
    }

    /**
     * 设置所有的Action背景
     */
    public void setAllActionBackground(@DrawableRes int drawable) {
        for (Action action : getAllActions()) {
            action.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置所有action背景
     */
    public void setAllActionBackground(Drawable background) {
        for (Action action : getAllActions()) {
            action.setBackgroundDrawable(background);
        }
    }

    /**
     * 设置所有Action前景色
     */
    public void setAllActionForegroundResource(@ColorRes int color) {
        // Resolves the color resource to a packed ARGB int once and reuses the int overload, so
        // both paths color actions the same way.
        int colorValue = ResourcesUtils.getColor(color);
        setAllActionForeground(colorValue);
    }

    /**
     * 设置所有Action前景色
     */
    public void setAllActionForeground(@ColorInt int color) {
        for (Action action : getAllActions()) {
            // Text actions take the color as text color and image actions as a color filter;
            // actions of any other type are left unchanged.
            if (action instanceof TextAction) {
                ((TextAction) action).setTextColor(color);
            } else if (action instanceof ImageAction) {
                ((ImageAction) action).setImageColorFilter(color);
            }
        }
    }

    /**
     * 设置标题栏背景透明度
     */
    @Override
    public void setBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        Drawable background = getBackground();
        // With no background nothing changes, including the underline alpha and the redraw.
        if (background != null) {
            // mutate gives this view its own drawable state, so drawables loaded from the same
            // resource elsewhere keep their alpha; for example, alpha 128 makes only this bar half
            // transparent.
            background.mutate().setAlpha(alpha);
            mUnderLinePaint.setAlpha(alpha);
            // Schedules the redraw for the next animation frame and may be called from any thread.
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * 设置所有Action背景透明度
     */
    public void setAllActionBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Unlike setBackgroundAlpha, each action applies the alpha to its own background.
        for (Action action : getAllActions()) {
            action.setBackgroundAlpha(alpha);
        }
    }

}
