/*
 * Replaces the back icon with a text back button on the left, which forwards clicks to the
 * inherited back listener. The text and the icon are kept apart: showing the text hides the icon,
 * and showing the icon through the override removes the text.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.lib.app.widget.ViewUtil;
import com.evneren.lib.app.widget.titlebar.TextAction;

/**
 * 标题栏带回退文字标题栏
 *
 */
@Deprecated
public class TextBackTitleBar extends TextActionTitleBar {
    private TextAction backText;

    public TextBackTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TextBackTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        backText = new TextAction("action_back", getContext());
        backText.setTextSize(ViewUtil.sp2Px(context, 15));
        // The callback receives the label's TextView rather than the clicked view, and nothing
        // happens while mOnBackClickListener is null.
        backText.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackClickListener != null) {
                    mOnBackClickListener.onClick(backText.getTextView());
                }
            }
        });
        // Runs at the end of construction, so the bar starts with the text back button and no
        // icon.
        showBackText(true);
    }

    /**
     * 设置回退文本
     * @param backText 回退文本
     */
    public void setBackText(String backText) {
        this.backText.setText(backText);
    }

    public void setBackText(@StringRes int backText) {
        this.backText.setText(backText);
    }


    public void showBackText(boolean show) {
        if (show) {
            // Calls the parent method directly so the override below doesn't remove the text that
            // is about to be shown; passing false leaves the icon as it is.
            super.showBackIcon(false);
        }
        showBackTextOnly(show);
    }

    private void showBackTextOnly(boolean show) {
        if (show) {
            addLeftAction(backText);
        } else {
            removeLeftAction(backText);
        }
    }

    /**
     * 是否显示回退按钮红点
     * @param show 是否显示
     */
    public void showBackTextDot(boolean show) {
        showBackTextDot(show, 0);
    }

    /**
     * 是否显示回退按钮红点
     * @param show 是否显示
     * @param mark 角标
     */
    public void showBackTextDot(boolean show, int mark) {
        // Positive marks become text; 0 or below give a dot with no number.
        showBackTextDot(show, mark > 0 ? String.valueOf(mark) : null);
    }

    /**
     * 是否显示回退按钮红点
     * @param show 是否显示
     * @param mark 角标
     */
    public void showBackTextDot(boolean show, @Nullable String mark) {
        backText.showDot(show, mark);
    }

    @Override
    public void showBackIcon(boolean show) {
        if (show) {
            // The text is removed before the icon is shown; hiding the icon leaves the text alone.
            showBackTextOnly(false);
        }
        super.showBackIcon(show);
    }
}
