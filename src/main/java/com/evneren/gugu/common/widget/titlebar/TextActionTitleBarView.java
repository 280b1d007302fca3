/*
 * Builds a title bar that adds a text button to the inherited back-button bar. The constructor
 * reads the label, text size and colour from styled attributes into fields, creates the default
 * TextAction and puts it in the right container. setupContainer replaces that container with one
 * that inserts each new child at position 0. Later calls add more text actions or change the
 * default button's label, colour, drawables, dot and visibility. TextAction.createChild reads the
 * size and colour fields whenever an action is built, so values set before then carry over to it.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.AppUtils;

import java.util.List;

/**
 * 文字菜单按钮 TitleBar
 */
public class TextActionTitleBarView extends BackTitleBarView {
    @ColorInt
    private int mTextColor;
    @Px
    private int mTextSize;
    /**
     * The default right-hand text button; the label, colour, drawable, dot and visibility methods
     * act only on it, not on actions added by addTextAction.
     */
    private TextAction mTextButton;
    private OnActionClickListener mOnActionClickListener;

    public TextActionTitleBarView(@NonNull Context context) {
        this(context, null);
    }

    public TextActionTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Values come from the layout, then the defaultTextActionTitleBarStyle theme attribute,
        // then the fallbacks below. Without attrs only the theme and the fallbacks apply.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextActionTitleBarView, R.attr.defaultTextActionTitleBarStyle, 0);
        // styleable 索引：0 文本，1 字号，2 颜色
        mTextSize = a.getDimensionPixelSize(1, dp2Px(12));
        mTextColor = a.getColor(2, Color.BLACK);
        // Null when neither the layout nor the theme gives a label.
        String mText = a.getString(0);
        a.recycle();

        mTextButton = new TextAction(getContext());
        mTextButton.textView.setText(mText);
        // Reads the field at click time, so a listener set later through setOnActionClickListener
        // still takes effect, and a null one makes the click do nothing.
        mTextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(v);
                }
            }
        });
        mRightContainer.addActions(mTextButton);
    }

    @Override
    protected void setupContainer(Context context) {
        super.setupContainer(context);
        // Replaces whatever container the parent set up with one that puts each newly added child
        // first.
        mRightContainer = new RightActionContainer(getContext());
    }

    public void addTextAction(@NonNull final String text,
                              @Nullable final OnActionClickListener listener) {
        addTextAction(false, text, listener);
    }

    public void addTextAction(boolean distinct, @NonNull final String text,
                              @Nullable final OnActionClickListener listener) {
        // With distinct set, the loop keeps only the last TextAction whose label equals text, so
        // for labels A, B, A only the one at index 2 is removed before the new action is added;
        // the match can also be the default button.
        if (distinct) {
            List<Action> actions = mRightContainer.getActionList();
            int index = -1;
            for (int i = 0; i < actions.size(); i++) {
                Action action = actions.get(i);
                if (action instanceof TextAction) {
                    TextAction textAction = (TextAction) action;
                    if (TextUtils.equals(textAction.textView.getText(), text)) {
                        index = i;
                    }
                }
            }
            if (index != -1) {
                mRightContainer.removeAction(actions.get(index));
            }
        }

        // Each call makes a new action styled with the current mTextColor and mTextSize, and
        // RightActionContainer places it ahead of every action already present.
        TextAction textAction = new TextAction(getContext());
        textAction.textView.setText(text);
        textAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        mRightContainer.addActions(textAction);
    }

    /**
     * 设置文本
     */
    public void setActionLabel(@NonNull String label) {
        mTextButton.textView.setText(label);
    }

    public void setActionLabel(@NonNull CharSequence label) {
        mTextButton.textView.setText(label);
    }

    public void setActionLabel(@StringRes int resId) {
        mTextButton.textView.setText(resId);
    }

    /**
     * 设置文本颜色
     */
    public void setActionLabelColor(@ColorRes int colorRes) {
        // Resolves the resource through the application context and stores it, so text actions
        // added afterwards also get the new colour.
        mTextColor = ContextCompat.getColor(AppUtils.getApplication(), colorRes);
        mTextButton.textView.setTextColor(mTextColor);
    }

    public void addActionLabelDrawable(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        mTextButton.textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setActionLabelDrawablePadding(int padding) {
        mTextButton.textView.setCompoundDrawablePadding(padding);
    }

    /**
     * 设置是否需要显示小红点
     */
    public void showActionDot(boolean isShow) {
        showActionDot(isShow, 0);
    }

    /**
     * 设置是否需要显示小红点并且设置对应的数字
     *
     * @param count 为0则不显示数字
     */
    public void showActionDot(boolean isShow, int count) {
        // A count of 0 or below passes null and shows the dot without a number; 5 passes "5".
        mTextButton.showDot(isShow, count > 0 ? String.valueOf(count) : null);
    }

    /**
     * 设置是否需要显示小红点并且设置对应的数字
     *
     * @param count 当数字为null则不显示数字
     */
    public void showActionDot(boolean isShow, @Nullable String count) {
        mTextButton.showDot(isShow, count);
    }

    /**
     * 设置文字按钮是否显示
     *
     * @param isShow 设置是否显示
     */
    public void showTextButton(boolean isShow) {
        // The hasAction checks keep the button from being added twice or removed when absent;
        // re-adding it places it first again in the right container.
        if (isShow) {
            if (!mRightContainer.hasAction(mTextButton)) {
                mRightContainer.addActions(mTextButton);
            }
        } else {
            if (mRightContainer.hasAction(mTextButton)) {
                mRightContainer.removeAction(mTextButton);
            }
        }
    }

    /**
     * 设置文字按钮点击的监听
     */
    public void setOnActionClickListener(@Nullable OnActionClickListener onActionClickListener) {
        mOnActionClickListener = onActionClickListener;
    }

    public TextView getTextActionView() {
        return mTextButton.textView;
    }

    protected class TextAction extends RedDotAction {
        protected TextView textView;

        TextAction(Context context) {
            super(context);
        }

        @NonNull
        @Override
        View createChild(Context context) {
            // Runs while the action is being built, since the constructor uses textView right
            // after creating a TextAction; the size is applied in raw pixels because mTextSize
            // already holds pixels.
            textView = new TextView(context);

            textView.setPadding(dp2Px(12), 0, dp2Px(12), 0);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(mTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            return textView;
        }
    }

    public interface OnActionClickListener extends View.OnClickListener {
        void onClick(View v);
    }

    private class RightActionContainer extends DefaultActionContainer {
        RightActionContainer(@NonNull Context context) {
            super(context);
        }

        @Override
        void fillChild(ViewGroup container, View child) {
            // Index 0 puts each newly added action ahead of those already in the container.
            container.addView(child, 0);
        }
    }
}
