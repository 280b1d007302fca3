/*
 * Title bar with a back icon plus one optional text action and one optional image action on the
 * right, configured from XML attributes and toggled at runtime. init builds both actions with
 * sizes converted from sp and dp. Only when attributes are given does it read the back icon and
 * its visibility, the action text, icon, background and color, the title and the red dot state.
 * Every click goes through a replaceable OnBackTitleListener, whose default calls onBackPressed on
 * an Activity context and ignores the two action clicks. The show methods add the two actions to
 * the right container or remove them on demand.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.app.widget.ViewUtil;
import com.evneren.lib.app.widget.titlebar.ImageAction;
import com.evneren.lib.app.widget.titlebar.TextAction;
import com.evneren.lib.app.widget.titlebar.TitleBar;

/**
 * 带返回按钮、文字按钮和图片按钮的标题栏
 */
@Deprecated
public class OldBackTitleBar extends TitleBar {
    private TextAction mTextAction;
    private ImageAction mImageAction;
    @ColorInt
    private int mActionTextColor;
    /**
     * Starts as the default listener, so back clicks work without any setup; it is read at click
     * time, so replacing it takes effect immediately.
     */
    private OnBackTitleListener onBackTitleListener = new OnBackTitleListener();

    public OldBackTitleBar(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public OldBackTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OldBackTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(final Context context, @Nullable AttributeSet attrs) {
        // Every instance gets the same fixed view id.
        setId(R.id.titleBar);
        // 初始化文字按钮
        mTextAction = new TextAction("action_text", context);
        mTextAction.setTextSize(ViewUtil.sp2Px(context, 15));
        mTextAction.setTextPadding(
                ViewUtil.dp2Px(context, 12),
                ViewUtil.dp2Px(context, 5),
                ViewUtil.dp2Px(context, 12),
                ViewUtil.dp2Px(context, 5)
        );
        mTextAction.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this bar and the action's TextView, not the clicked view v.
                onBackTitleListener.onClickActionText(OldBackTitleBar.this, mTextAction.getTextView());
            }
        });

        // 初始化图片按钮
        mImageAction = new ImageAction("action_img", context);
        mImageAction.setActionMargin(
                ViewUtil.dp2Px(context, 6),
                0,
                ViewUtil.dp2Px(context, 6),
                0
        );
        mImageAction.setOnActionListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackTitleListener.onClickActionIcon(OldBackTitleBar.this, mImageAction.getImageView());
            }
        });

        // With no attributes, as from the single-argument constructor, neither action is added and
        // the back action keeps the superclass setup.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.OldBackTitleBar);
            try {
                // The back icon is shown unless the attribute at index 5 explicitly sets false.
                boolean showBack = array.getBoolean(5, true);
                final Action backAction = findAction("action_back");
                // The icon and click handler are replaced only when a back action with this key
                // exists and is an image action.
                if (backAction != null && backAction instanceof ImageAction) {
                    // Falls back to the dark back icon when no drawable is given.
                    int backDrawable = array.getResourceId(0, R.drawable.icon_back_dark);
                    ((ImageAction) backAction).setImage(backDrawable);
                    backAction.setOnActionListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackTitleListener.onBack(OldBackTitleBar.this, ((ImageAction) backAction).getImageView());
                        }
                    });
                    backAction.setVisible(showBack? VISIBLE : GONE);
                }

                String actionText = array.getString(3);
                // Missing or empty text leaves the text action out of the bar.
                if (!TextUtils.isEmpty(actionText)) {
                    mTextAction.setText(actionText);
                    addRightAction(mTextAction);
                }
                Drawable actionIcon = array.getDrawable(2);
                // The icon action is likewise added only when a drawable was given; both actions
                // may be present at once.
                if (actionIcon != null) {
                    mImageAction.setImage(actionIcon);
                    addRightAction(mImageAction);
                }
                // A custom background also gets 12dp left and 10dp right margins, written into the
                // text view's existing layout params; without one, the text view's background is
                // removed entirely.
                int actionBackground = array.getResourceId(1, 0);
                if (actionBackground != 0) {
                    mTextAction.getTextView().setBackgroundResource(actionBackground);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextAction.getTextView().getLayoutParams();
                    params.setMargins(
                            ViewUtil.dp2Px(context, 12),
                            0,
                            ViewUtil.dp2Px(context, 10),
                            0
                    );
                } else {
                    ViewCompat.setBackground(mTextAction.getTextView(), null);
                }

                String title = array.getString(7);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
                // Defaults to the color_222222 resource when no color attribute is set.
                mActionTextColor = array.getColor(4,
                        ContextCompat.getColor(context, R.color.color_222222)
                );
                mTextAction.setTextColor(mActionTextColor);
                // The dot state is applied to both actions, including one that was not added to
                // the bar.
                showRedPoint(array.getBoolean(6, false));
            } finally {
                // recycle runs in finally, so the TypedArray is returned even if reading an
                // attribute throws.
                array.recycle();
            }
        }
    }

    public TextView getActionTextView() {
        return mTextAction.getTextView();
    }

    public ImageView getActionIconView() {
        return mImageAction.getImageView();
    }

    /**
     * Adds the text action first, so setting text also makes it visible; setActionIcon does the
     * same for the icon.
     */
    public void setActionText(@StringRes int actionText) {
        showActionText(true);
        mTextAction.setText(actionText);
    }

    public void setActionText(String string) {
        showActionText(true);
        mTextAction.setText(string);
    }

    public void showActionText(boolean show) {
        if (show) {
            addRightAction(mTextAction);
        } else {
            removeRightAction(mTextAction);
        }
    }

    public void showBackIcon(boolean show) {
        final Action backAction = findAction("action_back");
        if (backAction != null) {
            backAction.setVisible(show? VISIBLE : GONE);
        }
    }

    public void setActionIcon(@DrawableRes int icon) {
        showActionIcon(true);
        mImageAction.setImage(icon);
    }

    public void showActionIcon(boolean show) {
        if (show) {
            addRightAction(mImageAction);
        } else {
            removeRightAction(mImageAction);
        }
    }

    public void showRedPoint(boolean show) {
        // Null content is passed to both actions, so the dot is shown without text.
        mImageAction.showDot(show, null);
        mTextAction.showDot(show, null);
    }

    public boolean isShowRedPoint() {
        // True if either action shows its dot.
        return mImageAction.isDotShow() || mTextAction.isDotShow();
    }

    public OnBackTitleListener getOnBackTitleListener() {
        return onBackTitleListener;
    }

    public void setOnBackTitleListener(OnBackTitleListener onBackTitleListener) {
        this.onBackTitleListener = onBackTitleListener;
    }

    public static class OnBackTitleListener {
        public void onBack(OldBackTitleBar titleBar, ImageView v) {
            // The default back handler does nothing when the bar's context is not itself an
            // Activity, such as a ContextThemeWrapper around one.
            if (titleBar != null && titleBar.getContext() instanceof Activity) {
                ((Activity) titleBar.getContext()).onBackPressed();
            }
        }

        /**
         * Empty by default; subclasses override it and onClickActionIcon to handle action clicks.
         */
        public void onClickActionText(OldBackTitleBar titleBar, TextView v) {
        }

        public void onClickActionIcon(OldBackTitleBar titleBar, ImageView v) {
        }
    }
}
