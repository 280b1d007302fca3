/*
 * A TitleBar that shows and wires its back action on construction and can add one text action on
 * the right. Each constructor calls init after super, so the back action is looked up by key, and
 * is skipped if the base class has none. Back clicks go to mOnBackClickListener when it is set,
 * otherwise to mOnBackTitleListener, whose default calls onBackPressed on an Activity context.
 * Text action clicks always go to mOnBackTitleListener. setBackgroundAlpha also tints image
 * actions, blending from white at alpha 0 to dark grey at 255.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.graphics.ColorUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.utils.ScreenUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;

/**
 * 带返回按钮和文字按钮的标题栏. The back button shows by default; as the background turns opaque
 * the icons fade from white to dark.
 */
@Deprecated
public class BackTitleBar extends TitleBar {
    /**
     * Icon tints at background alpha 0 and 255; setBackgroundAlpha blends between them.
     */
    private static final int ICON_COLOR_TRANSPARENT = Color.WHITE;
    private static final int ICON_COLOR_OPAQUE = 0xFF222222;

    private TextAction mTextAction;
    /**
     * When set, it takes back clicks in place of mOnBackTitleListener.onBack.
     */
    @Nullable
    protected View.OnClickListener mOnBackClickListener;
    /**
     * Never null: the setter replaces null with a fresh default listener, so the click handlers
     * call it without a check.
     */
    @NonNull
    private OnBackTitleListener mOnBackTitleListener = new OnBackTitleListener();

    public BackTitleBar(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BackTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BackTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The text action shows when the layout names it (backTitleBar_actionText) or setActionText is called.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        // Built on every construction, but setActionText is what adds it to the bar.
        mTextAction = new TextAction("action_text", context);
        // 15sp converted to pixels, then truncated to an int.
        mTextAction.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, context.getResources().getDisplayMetrics()));
        mTextAction.setTextPadding(
                ScreenUtil.dpToPx(12),
                ScreenUtil.dpToPx(5),
                ScreenUtil.dpToPx(12),
                ScreenUtil.dpToPx(5)
        );
        // The listener field is read at click time, so a listener set after construction still
        // gets the click.
        mTextAction.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnBackTitleListener.onClickActionText(BackTitleBar.this, mTextAction.getTextView());
            }
        });

        // Read once here; an empty or missing value leaves the text action off the bar.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackTitleBar);
        String actionText = ta.getString(R.styleable.BackTitleBar_backTitleBar_actionText);
        ta.recycle();
        if (!TextUtils.isEmpty(actionText)) {
            setActionText(actionText);
        }

        final Action backAction = findAction(Action.ACTION_KEY_BACK);
        if (backAction != null) {
            backAction.setVisible(VISIBLE);
            // Both listener fields are read at click time, so listeners set later apply.
            backAction.setOnActionListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click listener replaces the default back handling.
                    if (mOnBackClickListener != null) {
                        mOnBackClickListener.onClick(v);
                    } else {
                        // The ImageView is passed only when the back action is an ImageAction;
                        // otherwise null is passed.
                        mOnBackTitleListener.onBack(BackTitleBar.this,
                                backAction instanceof ImageAction ? ((ImageAction) backAction).getImageView() : null);
                    }
                }
            });
        }
    }

    public void setOnBackClickListener(@Nullable View.OnClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
    }

    public void setOnBackTitleListener(@Nullable OnBackTitleListener onBackTitleListener) {
        mOnBackTitleListener = onBackTitleListener != null ? onBackTitleListener : new OnBackTitleListener();
    }

    public TextView getActionTextView() {
        return mTextAction.getTextView();
    }

    /**
     * Setting text also shows the text button.
     */
    public void setActionText(@StringRes int actionText) {
        addRightAction(mTextAction);
        mTextAction.setText(actionText);
    }

    public void setActionText(String actionText) {
        addRightAction(mTextAction);
        mTextAction.setText(actionText);
    }

    /**
     * GONE means the hidden back action takes no space; nothing happens when there is no back
     * action.
     */
    public void showBackIcon(boolean show) {
        final Action backAction = findAction(Action.ACTION_KEY_BACK);
        if (backAction != null) {
            backAction.setVisible(show ? VISIBLE : GONE);
        }
    }

    public void setBackIconResource(@DrawableRes int res) {
        setBackIconResource(res, 0);
    }

    /**
     * A tint of 0 means no tint.
     */
    public void setBackIconResource(@DrawableRes int res, @ColorInt int tintColor) {
        final Action backAction = findAction(Action.ACTION_KEY_BACK);
        // Back actions of other types are left unchanged.
        if (backAction instanceof ImageAction) {
            ((ImageAction) backAction).setImage(res);
            if (tintColor != 0) {
                ((ImageAction) backAction).setImageColorFilter(tintColor);
            }
        }
    }

    /**
     * The dot belongs to the text action, not to the back icon.
     */
    public void showRedPoint(boolean show) {
        mTextAction.showDot(show, null);
    }

    public boolean isShowRedPoint() {
        return mTextAction.isDotShow();
    }

    /**
     * Gives every image action that allows it the background drawable.
     */
    public void setAllImageActionBackground(@DrawableRes int drawable) {
        for (Action action : getAllActions()) {
            if (action instanceof ImageAction && canSetBackground(action)) {
                action.setBackgroundDrawable(drawable);
            }
        }
    }

    @Override
    public void setBackgroundAlpha(@IntRange(from = 0, to = 255) int alpha) {
        super.setBackgroundAlpha(alpha);
        // alpha / 255f maps 0..255 onto 0..1; for example, alpha 128 gives about 0.5, a tint about
        // halfway between white and 0xFF222222.
        final int color = ColorUtils.blendARGB(ICON_COLOR_TRANSPARENT, ICON_COLOR_OPAQUE, alpha / 255f);
        for (Action action : getAllActions()) {
            if (action instanceof ImageAction && canSetIconAlpha(action)) {
                ((ImageAction) action).setImageColorFilter(color);
            }
        }
    }

    /**
     * Subclass hook for leaving an action out of setAllImageActionBackground; here every action is
     * allowed.
     */
    protected boolean canSetBackground(Action action) {
        return true;
    }

    /**
     * Subclass hook for leaving an action out of the tint in setBackgroundAlpha; here every action
     * is allowed.
     */
    protected boolean canSetIconAlpha(@NonNull Action action) {
        return true;
    }

    /**
     * Any click listener is accepted as the back listener; this is its named form.
     */
    public interface OnBackClickListener extends View.OnClickListener {
    }

    /**
     * Override the callbacks needed. Back calls onBackPressed when the context is an Activity.
     */
    public static class OnBackTitleListener {
        /**
         * Does nothing when the bar is null or its context is not itself an Activity; a wrapped
         * context is not unwrapped.
         */
        public void onBack(BackTitleBar titleBar, ImageView v) {
            if (titleBar != null && titleBar.getContext() instanceof Activity) {
                ((Activity) titleBar.getContext()).onBackPressed();
            }
        }

        /**
         * Empty by default, so text action clicks do nothing unless a subclass overrides this.
         */
        public void onClickActionText(BackTitleBar titleBar, TextView v) {
        }
    }
}
