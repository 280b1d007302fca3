/*
 * Builds a title-bar action whose content is a single ImageView, placed inside the frame that
 * RedDotAction creates next to its badge view. The parent constructor calls createChild, which
 * creates the ImageView, so every setter here works on a view that is already attached with
 * FrameLayout.LayoutParams. The constructor then applies a default size, scale type and margins,
 * and installs a listener that fades only the image's background. The nested Builder collects
 * settings and replays them onto a freshly constructed action in build(), which decides whether a
 * drawable or a resource id is used.
 */
package com.evneren.lib.app.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.lib.app.widget.ViewUtil;

public class ImageAction extends RedDotAction {

    /**
     * Assigned during the RedDotAction constructor through createChild, before this class's field
     * initialisers run. It must stay without an initialiser, or that assignment would be
     * overwritten with null.
     */
    private ImageView imageView;

    public ImageAction(String actionId, Context context) {
        this(actionId, context, 0);
    }

    public ImageAction(String actionId, Context context, @DrawableRes int imgDrawable) {
        // A resource id of 0 means no image and maps to a null drawable; any other id is resolved
        // right away with ContextCompat.
        this(actionId, context, imgDrawable == 0 ? null : ContextCompat.getDrawable(context, imgDrawable));
    }

    public ImageAction(String actionId, Context context, @Nullable Drawable imgDrawable) {
        super(actionId, context);

        // The parent constructor has already added imageView to the frame, so these calls act on
        // live layout params. The defaults are a 28dp minimum box, CENTER_INSIDE so larger images
        // shrink to fit, and 6dp side margins.
        setImageMinSize(ViewUtil.dp2Px(context, 28), ViewUtil.dp2Px(context, 28));
        setImageScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setImage(imgDrawable);
        setImageMargin(ViewUtil.dp2Px(context, 6), 0, ViewUtil.dp2Px(context, 6), 0);

        setOnBackgroundAlphaListener(new OnBackgroundAlphaListener() {
            @Override
            public void onBackgroundAlphaListener(TitleBar.Action action, int alpha) {
                // Only the image's background is faded, not the image itself; with no background
                // set, the alpha change is ignored.
                Drawable imgBg = imageView.getBackground();
                if (imgBg != null) {
                    // mutate() gives this view its own drawable state, so the alpha does not
                    // spread to other views sharing the same resource drawable.
                    imgBg.mutate().setAlpha(alpha);
                }
            }
        });
    }

    @NonNull
    @Override
    protected View createChild(Context context) {
        imageView = new ImageView(context);
        return imageView;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        // setBackground exists from API 16 (JELLY_BEAN); older releases fall back to the
        // deprecated call, which is why the warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(background);
        } else {
            imageView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundDrawable(int imgBgResId) {
        imageView.setBackgroundResource(imgBgResId);
    }

    public void setImageMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // The cast holds because RedDotAction added this view with FrameLayout.LayoutParams.
        // setLayoutParams is called again so the changed margins trigger a new layout pass.
        FrameLayout.LayoutParams imgParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        imgParams.leftMargin = leftMargin;
        imgParams.topMargin = topMargin;
        imgParams.rightMargin = rightMargin;
        imgParams.bottomMargin = bottomMargin;
        imageView.setLayoutParams(imgParams);
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }

    public void setImageColorFilter(@ColorInt int color) {
        imageView.setColorFilter(color);
    }

    public void clearImageColorFilter() {
        imageView.clearColorFilter();
    }

    public void setImageAlpha(float alpha) {
        imageView.setAlpha(alpha);
    }

    public void setImageMinSize(@Px int width, @Px int height) {
        imageView.setMinimumWidth(width);
        imageView.setMinimumHeight(height);
    }

    /**
     * Null clears the image, which is how the constructor handles a resource id of 0.
     */
    public void setImage(Drawable bitmap) {
        imageView.setImageDrawable(bitmap);
    }

    public void setImage(@DrawableRes int res) {
        imageView.setImageResource(res);
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Stores each setting and writes it onto a new ImageAction in build(). The action is
     * constructed with no image, so build() alone decides which image, background and filter end
     * up set.
     */
    public static class Builder {
        private String actionId;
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

        // 图片的外边距
        @Px private int imgMarginLeft;
        @Px private int imgMarginTop;
        @Px private int imgMarginRight;
        @Px private int imgMarginBottom;

        // 图片的缩放方式
        private ImageView.ScaleType imgScaleType = ImageView.ScaleType.CENTER_INSIDE;

        // 图片的内容
        @DrawableRes
        private int imgDrawableRes;
        /**
         * If both this and imgDrawableRes are set, build() uses this drawable. A resource id of 0
         * counts as unset; the same precedence applies to the background pair below.
         */
        private Drawable imgDrawable;

        // 图片的背景
        @DrawableRes
        private int imgBgDrawableRes;
        private Drawable imgBgDrawable;

        // 图片的滤镜
        @ColorInt
        private int imgColorFilter;

        // 按钮的最小宽高度
        @Px private int imgMinWidth;
        @Px private int imgMinHeight;

        private View.OnClickListener onActionListener;
        private TitleBar.Action.OnBackgroundAlphaListener onBackgroundAlphaListener;



        /**
         * Seeds the image margins and minimum size with the same 6dp and 28dp defaults as the
         * ImageAction constructor, because build() reapplies these fields unconditionally. Action
         * and dot margins stay at zero, so build() replaces the dot's 8dp top and 2dp right
         * margins from RedDotAction unless setDotMargin is called.
         */
        public Builder(String actionId, Context context) {
            this.actionId = actionId;
            this.context = context;
            this.imgMarginLeft = ViewUtil.dp2Px(context, 6);
            this.imgMarginRight = ViewUtil.dp2Px(context, 6);
            this.imgMinWidth = ViewUtil.dp2Px(context, 28);
            this.imgMinHeight = ViewUtil.dp2Px(context, 28);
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

        public Builder setImageMargin(@Px int leftMargin, @Px int topMargin, @Px int rightMargin, @Px int bottomMargin) {
            this.imgMarginLeft = leftMargin;
            this.imgMarginTop = topMargin;
            this.imgMarginRight = rightMargin;
            this.imgMarginBottom = bottomMargin;
            return this;
        }

        public Builder setImageScaleType(ImageView.ScaleType scaleType) {
            this.imgScaleType = scaleType;
            return this;
        }

        public Builder setImageDrawableRes(@DrawableRes int imgDrawableRes) {
            this.imgDrawableRes = imgDrawableRes;
            return this;
        }

        public Builder setImageDrawable(Drawable imgDrawable) {
            this.imgDrawable = imgDrawable;
            return this;
        }

        public Builder setImageBgDrawableRes(@DrawableRes int imgBgDrawableRes) {
            this.imgBgDrawableRes = imgBgDrawableRes;
            return this;
        }

        public Builder setImageBgDrawable(Drawable imgBgDrawable) {
            this.imgBgDrawable = imgBgDrawable;
            return this;
        }

        public Builder setImageColorFilter(@ColorInt int colorFilter) {
            this.imgColorFilter = colorFilter;
            return this;
        }

        public Builder setImageMinSize(@Px int minWidth, @Px int minHeight) {
            this.imgMinWidth = minWidth;
            this.imgMinHeight = minHeight;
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

        public ImageAction build() {
            // Created without an image so that the drawable-or-resource choice below is the only
            // one applied.
            ImageAction action = new ImageAction(actionId, context);
            action.setActionMargin(actionMarginLeft, actionMarginTop, actionMarginRight, actionMarginBottom);
            action.setDotViewGravity(dotGravity);
            action.setDotViewMargin(dotMarginLeft, dotMarginTop, dotMarginRight, dotMarginBottom);

            action.setImageMargin(imgMarginLeft, imgMarginTop, imgMarginRight, imgMarginBottom);
            action.setImageScaleType(imgScaleType);
            action.setImageMinSize(imgMinWidth, imgMinHeight);

            // A Drawable takes precedence over a resource id; if neither is set, the image stays
            // empty.
            if (imgDrawable != null) {
                action.setImage(imgDrawable);
            } else if (imgDrawableRes != 0) {
                action.setImage(imgDrawableRes);
            }

            if (imgBgDrawable != null) {
                action.setBackgroundDrawable(imgBgDrawable);
            } else if (imgBgDrawableRes != 0) {
                action.setBackgroundDrawable(imgBgDrawableRes);
            }

            // A filter color of 0 is treated as no filter, so fully transparent black cannot be
            // applied through the builder.
            if (imgColorFilter != 0) {
                action.setImageColorFilter(imgColorFilter);
            }

            if (onActionListener != null) {
                action.setOnActionListener(onActionListener);
            }

            // Only a non-null listener is passed on; otherwise the action keeps the
            // background-fading listener from its constructor.
            if (onBackgroundAlphaListener != null) {
                action.setOnBackgroundAlphaListener(onBackgroundAlphaListener);
            }

            return action;
        }
    }
}
