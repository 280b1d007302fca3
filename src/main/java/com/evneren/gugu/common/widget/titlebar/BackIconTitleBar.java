/*
 * Sets the bar title to an icon followed by a space and text, built with a reusable HTML string
 * builder and shown on the inherited title view. The string resource overload resolves its text
 * and delegates to the String overload.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;

import com.evneren.lib.core.common.HtmlStringBuilder;

/**
 * 有图标的TitleBar
 */
@Deprecated
public class BackIconTitleBar extends TextActionTitleBar {

    /**
     * Shared across calls, so it must be cleared before each build.
     */
    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    public BackIconTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public BackIconTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleDrawableLeft(@DrawableRes int drawableRes, @StringRes int str) {
        String up = getContext().getString(str);
        setTitleDrawableLeft(drawableRes, up);
    }

    public void setTitleDrawableLeft(@DrawableRes int drawableRes, String str) {
        // Without clearing, the previous title's icon and text would be prefixed to the new one.
        htmlStringBuilder.clear();
        CharSequence charSequence = htmlStringBuilder
                .appendDrawable(drawableRes)
                .appendSpace()
                .appendStr(str)
                .build();
        mTitleTextView.setText(charSequence);
    }
}
