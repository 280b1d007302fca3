/*
 * Builds a title-bar action that shows a TextView inside RedDotAction's frame, for text labels
 * with optional compound drawables. The parent constructor calls createChild, which creates the
 * TextView. This constructor then applies 12dp side padding, centred gravity, black text and a
 * 12sp size, and installs a listener that fades only the text view's background. The nested
 * Builder keeps matching defaults and replays them onto a new action in build(), skipping a zero
 * size and a zero color so the constructor's values remain.
 */
package com.evneren.lib.app.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.evneren.lib.app.widget.ViewUtil;

public class TextAction extends RedDotAction {
    /**
     * Set during the superclass constructor through createChild. It has no initialiser, so that
     * value is not reset afterwards; being protected, subclasses can reach it directly.
     */
    protected TextView textView;

    public TextAction(String actionId, Context context) {
        super(actionId, context);
        setTextPadding(ViewUtil.dp2Px(context, 12), 0, ViewUtil.dp2Px(context, 12), 0);
        setTextGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        // sp2Px yields pixels, and setTextSize passes them with COMPLEX_UNIT_PX, so the size is
        // not scaled a second time.
        setTextSize(ViewUtil.sp2Px(context, 12));
        setOnBackgroundAlphaListener(new OnBackgroundAlphaListener() {
            @Override
            public void onBackgroundAlphaListener(TitleBar.Action action, int alpha) {
                // Only the text view's background is faded, not the text; with no background set,
                // nothing changes.
                Drawable imgBg = textView.getBackground();
                if (imgBg != null) {
                    // mutate() keeps the alpha change from reaching other views that share the
                    // same resource drawable.
                    imgBg.mutate().setAlpha(alpha);
                }
            }
        });
    }

    @NonNull
    @Override
    protected View createChild(Context context) {
        textView = new TextView(context);
        return textView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable imgBg) {
        // setBackground exists from API 16 (JELLY_BEAN); earlier releases use the deprecated call,
        // hence the suppressed warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(imgBg);
        } else {
            textView.setBackgroundDrawable(imgBg);
        }
    }

    @Override
    public void setBackgroundDrawable(int imgBg) {
        textView.setBackgroundResource(imgBg);
    }

    public void setTextPadding(int left, int top, int right, int bottom) {
        textView.setPadding(left, top, right, bottom);
    }

    public void setTextColor(@ColorInt int color) {
        textView.setTextColor(color);
    }

    public void setTextGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setTextSize(@Px int size) {
        // The argument is taken as raw pixels; sp or dp values must be converted first, for
        // example through ViewUtil as the constructor does.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setText(@StringRes int res) {
        textView.setText(res);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextDrawable(@DrawableRes int left, @DrawableRes int top, @DrawableRes int right, @DrawableRes int bottom) {
        // Takes resource ids and uses each drawable's intrinsic bounds; 0 leaves that side without
        // a drawable.
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public void setTextDrawablePadding(@Px int padding) {
        textView.setCompoundDrawablePadding(padding);
    }

    public TextView getTextView() {
        return textView;
    }

    /**
     * Collects settings and applies them all to a new TextAction in build(). Fields that build()
     * writes unconditionally are seeded with the same defaults that TextAction and RedDotAction
     * use.
     */
    public static class Builder {
        private String id;
        private Context context;

        private int dotGravity = Gravity.RIGHT | Gravity.TOP;

        // 按钮的外边距
        @Px private int actionMarginLeft;
        @Px private int actionMarginTop;
        @Px private int actionMarginRight;
        @Px private int actionMarginBottom;

        // Dot的外边距
        @Px private int dotMarginLeft;
        @Px private int dotMarginTop;
        @Px private int dotMarginRight;
        @Px private int dotMarginBottom;

        @Px private int textPaddingLeft;
        @Px private int textPaddingTop;
        @Px private int textPaddingRight;
        @Px private int textPaddingBottom;

        private int textGravity = Gravity.CENTER;

        @Px private int textSize;

        @ColorInt private int textColor;

        private CharSequence text;

        private View.OnClickListener onActionListener;
        private TitleBar.Action.OnBackgroundAlphaListener onBackgroundAlphaListener;

        /**
         * The dot margins mirror RedDotAction's 8dp top and 2dp right, and the padding, size and
         * color mirror the TextAction constructor, because build() writes these values back.
         */
        public Builder(String id, Context context) {
            this.id = id;
            this.context = context;

            this.dotMarginTop = ViewUtil.dp2Px(context, 8);
            this.dotMarginRight = ViewUtil.dp2Px(context, 2);

            this.textPaddingLeft = ViewUtil.dp2Px(context, 12);
            this.textPaddingRight = ViewUtil.dp2Px(context, 12);

            this.textSize = ViewUtil.sp2Px(context, 12);
            this.textColor = Color.BLACK;
        }

        public Builder setActionMargin(@Px int leftMargin, @Px int topMargin, @Px int rightMargin, @Px int bottomMargin) {
            this.actionMarginLeft = leftMargin;
            this.actionMarginTop = topMargin;
            this.actionMarginRight = rightMargin;
            this.actionMarginBottom = bottomMargin;
            return this;
        }

        public Builder setDotMargin(@Px int leftMargin, @Px int topMargin, @Px int rightMargin, @Px int bottomMargin) {
            this.dotMarginLeft = leftMargin;
            this.dotMarginTop = topMargin;
            this.dotMarginRight = rightMargin;
            this.dotMarginBottom = bottomMargin;
            return this;
        }

        public Builder setDotGravity(int dotGravity) {
            this.dotGravity = dotGravity;
            return this;
        }

        public Builder setTextPadding(@Px int left, @Px int top, @Px int right, @Px int bottom) {
            this.textPaddingLeft = left;
            this.textPaddingTop = top;
            this.textPaddingRight = right;
            this.textPaddingBottom = bottom;
            return this;
        }

        public Builder setTextGravity(int textGravity) {
            this.textGravity = textGravity;
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextSize(@Px int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setText(@StringRes int res) {
            // The string is resolved now with the builder's context, not at build time.
            this.text = context.getText(res);
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setOnActionListener(View.OnClickListener listener) {
            this.onActionListener = listener;
            return this;
        }

        public Builder setOnBackgroundAlphaListener(TitleBar.Action.OnBackgroundAlphaListener listener) {
            this.onBackgroundAlphaListener = listener;
            return this;
        }

        public TextAction build() {
            TextAction action = new TextAction(id, context);
            action.setActionMargin(actionMarginLeft, actionMarginTop, actionMarginRight, actionMarginBottom);
            action.setDotViewGravity(dotGravity);
            action.setDotViewMargin(dotMarginLeft, dotMarginTop, dotMarginRight, dotMarginBottom);

            action.setTextPadding(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
            action.setTextGravity(textGravity);
            // A size of 0 is skipped, leaving the constructor's 12sp default in place.
            if (textSize != 0) {
                action.setTextSize(textSize);
            }
            // A color of 0 is skipped too, so Color.TRANSPARENT cannot be set here and the text
            // stays black.
            if (textColor != 0) {
                action.setTextColor(textColor);
            }
            // Called even when no text was given; TextView displays null as empty text.
            action.setText(text);

            if (onActionListener != null) {
                action.setOnActionListener(onActionListener);
            }

            // Only a non-null listener is passed on; otherwise the constructor's background-fading
            // listener stays.
            if (onBackgroundAlphaListener != null) {
                action.setOnBackgroundAlphaListener(onBackgroundAlphaListener);
            }

            return action;
        }
    }
}
