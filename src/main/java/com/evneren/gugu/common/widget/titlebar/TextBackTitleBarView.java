/*
 * Replaces the back icon with a tappable text label on the left side of the title bar, sharing the
 * inherited back-click listener. Showing the label hides the icon and showing the icon removes the
 * label, and the constructor starts with the label shown.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;

public class TextBackTitleBarView extends TextActionTitleBarView {
    /**
     * Built after the parent constructor has read the text size and colour, so the label gets
     * those values.
     */
    private TextAction backText = new TextAction(getContext());

    public TextBackTitleBarView(@NonNull Context context) {
        this(context, null);
    }

    public TextBackTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        backText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBackClickListener != null) {
                    // The listener receives the label's TextView rather than the view passed to
                    // onClick.
                    mOnBackClickListener.onClick(backText.textView);
                }
            }
        });
        showBackText(true);
    }

    public void setBackText(String backStr) {
        backText.textView.setText(backStr);
    }

    public void setBackText(@StringRes int resId) {
        backText.textView.setText(resId);
    }

    public void showBackText(boolean isShow) {
        if (isShow) {
            super.showBackIcon(false);
        }
        // Hiding the label leaves the back icon as it is; it does not bring the icon back.
        showBackTextOnly(isShow);
    }

    private void showBackTextOnly(boolean isShow) {
        if (isShow) {
            if (!mLeftContainer.hasAction(backText)) {
                mLeftContainer.addActions(backText);
            }

        } else {
            if (mLeftContainer.hasAction(backText)) {
                mLeftContainer.removeAction(backText);
            }
        }
    }

    public void showBackTextDot(boolean isShow) {
        showBackTextDot(isShow, 0);
    }

    /**
     * 设置是否需要显示小红点并且设置对应的数字
     *
     * @param count 为0则不显示数字
     */
    public void showBackTextDot(boolean isShow, int count) {
        showBackTextDot(isShow, count > 0 ? String.valueOf(count) : null);
    }

    /**
     * 设置是否需要显示小红点并且设置对应的数字
     *
     * @param count 当数字为null则不显示数字
     */
    public void showBackTextDot(boolean isShow, @Nullable String count) {
        backText.showDot(isShow, count);
    }

    @Override
    public void showBackIcon(boolean isShow) {
        if (isShow) {
            // Removing the label first keeps the icon and the label from showing together.
            showBackTextOnly(false);
        }
        super.showBackIcon(isShow);
    }
}
