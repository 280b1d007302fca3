/*
 * Extends the back title bar with one main text button on the right, plus any number of extra text
 * buttons added later. The constructor reads the button's text, color and size from styled
 * attributes, builds the main action and adds it to the right container. Extra actions from
 * addTextAction copy the size and color held in mTextSize and mTextColor at the moment they are
 * made. Clicks on the main button go through a fixed wrapper that reads mOnActionClickListener on
 * each click, so the callback can be set or replaced at any time after construction.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.app.widget.ViewUtil;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;
import com.evneren.lib.core.app.AppUtils;

import java.util.List;

/**
 * 带文本按钮的 TitleBar
 */
@Deprecated
public class TextActionTitleBar extends BackTitleBar {
    /**
     * Read at click time by the main button's wrapper listener; while it is null, clicks are
     * ignored.
     */
    private View.OnClickListener mOnActionClickListener;
    /**
     * Text size in pixels, shared by the main button and every action built by addTextAction; it
     * is set only in the constructor.
     */
    @Px
    private int mTextSize;
    /**
     * Current label color. setActionLabelColor replaces it, so actions added after that call take
     * the new color while earlier extra actions keep theirs.
     */
    @ColorInt
    private int mTextColor;
    /**
     * The main text button, made once in the constructor; the label, dot and visibility setters
     * act on this button alone.
     */
    private TextAction mTextButton;

    public TextActionTitleBar(@NonNull Context context) {
        this(context, null);
    }

    public TextActionTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Attributes are read from attrs when given, otherwise from the default style, with
        // the fallbacks below for anything still unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TextActionTitleBar, R.attr.defaultTextActionTitleBarStyle, 0);
        // 样式属性索引: 0 文本, 1 文本颜色, 2 文本大小
        mTextSize = ta.getDimensionPixelSize(2, ViewUtil.dp2Px(context, 12));
        // Falls back to opaque black when neither attrs nor the default style give a color.
        mTextColor = ta.getColor(1, 0xFF000000);
        String text = ta.getString(0);
        // Must come after all the reads above, since the typed array can't be used once recycled.
        ta.recycle();

        mTextButton = new TextAction("action_text", getContext());
        mTextButton.setText(text);
        mTextButton.setTextSize(mTextSize);
        mTextButton.setTextColor(mTextColor);
        // The wrapper is set once here and forwards to whatever mOnActionClickListener holds when
        // the click happens.
        mTextButton.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnActionClickListener != null) {
                    mOnActionClickListener.onClick(v);
                }
            }
        });
        addRightAction(mTextButton);
    }

    @Override
    protected void setupContainer(Context context) {
        super.setupContainer(context);
        // Direction value 2 is applied only when the right container is the default type; any
        // other container keeps its own ordering.
        if (mRightContainer instanceof TitleBar.DefaultActionContainer) {
            ((TitleBar.DefaultActionContainer) mRightContainer).setActionDirection(2);
        }
    }

    /**
     * 添加文本按钮
     * @param isUnique 是否唯一, 如果选择true, text参数相同则认为是相同Action, 会移除之前已经添加过的按钮
     * @param text 按钮文本
     * @param listener 点击回调
     */
    public void addTextAction(boolean isUnique, @NonNull final String text, @Nullable final OnActionClickListener listener) {
        // Only the first text action whose label equals text is removed. Adding "Save" twice with
        // isUnique true leaves one "Save" button, the newer one; with isUnique false, both stay.
        if (isUnique) {
            // 该操作是为了判断存在相同text的Action, 存在则删除该Action.
            TextAction oldAction = null;
            {
                List<TitleBar.Action> actionList = mRightContainer.getActionList();
                int i;
                for (i = 0;i < actionList.size();i++) {
                    TitleBar.Action action = actionList.get(i);
                    if (action instanceof TextAction && TextUtils.equals(((TextAction)action).getTextView().getText(), text)) {
                        oldAction = (TextAction) action;
                        break;
                    }
                }
            }
            {
                if (oldAction != null) {
                    removeRightAction(oldAction);
                }
            }
        }

        // 创建Action
        TextAction action = new TextAction(text, getContext());
        // The new action takes the current shared size and color; later changes through
        // setActionLabelColor don't reach it.
        action.setTextSize(mTextSize);
        action.setTextColor(mTextColor);
        action.setText(text);
        action.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener gives a button that does nothing when clicked.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        addRightAction(action);
    }

    public void setActionLabel(@NonNull String label) {
        mTextButton.setText(label);
    }

    public void setActionLabel(@NonNull CharSequence label) {
        mTextButton.setText(label);
    }

    public void setActionLabel(@StringRes int labelRes) {
        mTextButton.setText(labelRes);
    }

    public void setActionLabelColor(@ColorRes int colorRes) {
        // The color is resolved through the application context, then stored so later
        // addTextAction calls reuse it.
        mTextColor = ContextCompat.getColor(AppUtils.getApplication(), colorRes);
        mTextButton.setTextColor(mTextColor);
    }

    public void addActionLabelDrawable(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        mTextButton.setTextDrawable(left, top, right, bottom);
    }

    public void setActionLabelDrawablePadding(int padding) {
        mTextButton.setTextDrawablePadding(padding);
    }


    /**
     * 是否显示Action的红点
     * @param show 是否显示
     */
    public void showActionDot(boolean show) {
        // Passing 0 shows the dot with no number.
        showActionDot(show, 0);
    }

    /**
     * 是否显示Action的红点
     * @param show  是否显示
     * @param mark  角标
     */
    public void showActionDot(boolean show, int mark) {
        // Only positive marks become text: 5 shows "5", while 0 or -1 pass null, so the dot has no
        // number.
        mTextButton.showDot(show, mark > 0 ? String.valueOf(mark) : null);
    }

    /**
     * 是否显示Action的红点
     * @param show  是否显示
     * @param mark  角标
     */
    public void showActionDot(boolean show, @Nullable String mark) {
        mTextButton.showDot(show, mark);
    }

    /**
     * 是否显示文本按钮
     * @param show 是否显示
     */
    public void showTextButton(boolean show) {
        // Adds or removes only the main button; extra actions from addTextAction stay as they are.
        if (show) {
            addRightAction(mTextButton);
        } else {
            removeRightAction(mTextButton);
        }
    }

    /**
     * 设置文本按钮点击事件
     * @param listener 点击事件
     */
    public void setOnActionClickListener(@Nullable View.OnClickListener listener) {
        this.mOnActionClickListener = listener;
    }

    /**
     * 获取文本按钮View
     * @return 文本按钮View
     */
    public TextView getTextActionView() {
        // Returns the main button's TextView, not that of any extra action.
        return mTextButton.getTextView();
    }

    /**
     * 按钮点击回调
     */
    public interface OnActionClickListener extends View.OnClickListener {
        /**
         * Matches the View.OnClickListener method, so any click listener of that shape can be
         * passed to addTextAction.
         */
        void onClick(View textButton);
    }
}
