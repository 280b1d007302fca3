/*
 * A text-action title bar whose title can be a drawable followed by a space and a string, built by
 * a reused HtmlStringBuilder and set on the title view.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;

import com.evneren.lib.core.common.HtmlStringBuilder;

public class BackIconTitleBarView extends TextActionTitleBarView {

    private HtmlStringBuilder htmlStringBuilder = new HtmlStringBuilder();

    public BackIconTitleBarView(@NonNull Context context) {
        this(context, null);
    }

    public BackIconTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleDrawableLeft(@DrawableRes int drawableRes, @StringRes int strRes) {
        // Resolves the string resource and delegates to the String overload.
        setTitleDrawableLeft(drawableRes, getContext().getString(strRes));
    }

    public void setTitleDrawableLeft(@DrawableRes int drawableRes, String str) {
        // The one builder is reused across calls, so clear() runs before each new title is
        // appended.
        htmlStringBuilder.clear();
        htmlStringBuilder.appendDrawable(drawableRes).appendSpace().appendStr(str);
        mTitleTextView.setText(htmlStringBuilder.build());
    }
}
