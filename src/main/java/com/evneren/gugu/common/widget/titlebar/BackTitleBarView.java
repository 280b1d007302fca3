/*
 * Adds a back button to the left side of the simple title bar, and fades or recolors image actions
 * as the bar's background alpha changes. Back-button clicks go to an installed
 * OnBackClickListener, or else to a default that calls Activity.onBackPressed(). RedDotAction
 * wraps a child view with a BubbleTextView badge, and ImageButtonAction supplies an ImageView as
 * that child. getActionList() gathers these image actions from both containers, so
 * setActionBackground() and setBackgroundAlpha() can style them through the canSetBackground() and
 * canSetIconAlpha() hooks that subclasses override.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.text.BubbleTextView;

import java.util.ArrayList;
import java.util.List;

public class BackTitleBarView extends SimpleTitleBarView {

    private ImageButtonAction mBackButton;
    protected OnBackClickListener mOnBackClickListener;

    public BackTitleBarView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public BackTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public BackTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Starts from the built-in dark icon and replaces it only when the layout supplies a
        // drawable for the first attribute of the BackTitleBarView styleable.
        Drawable backDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_back_dark);
        if (attrs != null) {
            // Values the layout omits come from the defaultTextActionTitleBarStyle theme
            // attribute; the TypedArray is recycled once the drawable is read.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BackTitleBarView, R.attr.defaultTextActionTitleBarStyle, 0);
            Drawable attrDrawable = typedArray.getDrawable(0);
            if (attrDrawable != null) backDrawable = attrDrawable;
            typedArray.recycle();
        }
        mBackButton = new ImageButtonAction(getContext(), backDrawable);
        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The default is created on the first tap when no listener is set and is then
                // stored, so later taps reuse it until setOnBackClickListener() replaces it.
                if (mOnBackClickListener == null) {

                    mOnBackClickListener = new OnBackClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only an Activity context can go back; in any other context the
                            // default does nothing.
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).onBackPressed();
                            }
                        }
                    };
                }

                mOnBackClickListener.onClick(v);

            }
        });
        mLeftContainer.addActions(mBackButton);
    }

    public void setBackIconResource(@DrawableRes int res) {
        setBackIconResource(res, 0);
    }

    public void setBackIconResource(@DrawableRes int res, @ColorInt int tintColor) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), res);
        // A tintColor of 0 means no tint, so fully transparent black cannot be applied; mutate()
        // keeps the filter off other users of the drawable.
        if (tintColor != 0 && drawable != null) {
            drawable.mutate().setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        }
        this.mBackButton.imageView.setImageDrawable(drawable);
    }

    public void showBackIconDot(boolean show) {
        showBackIconDot(show, 0);
    }

    public void showBackIconDot(boolean show, int num) {
        // Only a positive count becomes badge text: 3 gives "3", and zero or less passes null.
        showBackIconDot(show, num > 0 ? String.valueOf(num) : null);
    }

    public void showBackIconDot(boolean show, @Nullable String num) {
        this.mBackButton.showDot(show, num);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.mOnBackClickListener = onBackClickListener;
    }


    public void showBackIcon(boolean visible) {
        // Adds or removes the button only when its presence differs from the request, so repeated
        // calls never add it twice.
        if (visible) {
            if (!mLeftContainer.hasAction(mBackButton)) {
                mLeftContainer.addActions(mBackButton);
            }
        } else {
            if (mLeftContainer.hasAction(mBackButton)) {
                mLeftContainer.removeAction(mBackButton);
            }
        }
    }

    public void setActionBackground(@DrawableRes int res) {
        List<ImageButtonAction> actions = getActionList();
        for (ImageButtonAction action : actions) {

            // Each image action that passes canSetBackground() gets the background resource and a
            // white filter over its icon.
            if (canSetBackground(action)) {
                action.imageView.setBackgroundResource(res);
                action.imageView.setColorFilter(ContextCompat.getColor(
                        getContext(), R.color.color_ffffff));
            }

        }
    }

    boolean canSetBackground(Action action) {
        return action instanceof ImageButtonAction;
    }

    protected List<ImageButtonAction> getActionList() {
        // Builds a new list on each call, with left-container image actions first and then right
        // ones; other action types are skipped.
        List<ImageButtonAction> actions = new ArrayList<>();
        for (Action action : mLeftContainer.getActionList()) {
            if (action instanceof ImageButtonAction) {
                actions.add((ImageButtonAction) action);
            }
        }
        for (Action action : mRightContainer.getActionList()) {
            if (action instanceof ImageButtonAction) {
                actions.add((ImageButtonAction) action);
            }
        }
        return actions;
    }

    @Override
    public void setBackgroundAlpha(int alpha) {
        super.setBackgroundAlpha(alpha);
        List<ImageButtonAction> actions = getActionList();
        for (ImageButtonAction action : actions) {

            if (canSetBackground(action)) {
                Drawable bg = action.imageView.getBackground();
                if (bg != null) {
                    // The button background gets the inverse of the bar's alpha: 0 gives 255
                    // (opaque), 200 gives 55, and 255 gives 0.
                    bg.mutate().setAlpha(0xFF - alpha);
                }
            }
            if (canSetIconAlpha(action)) {
                // Icons turn white below 10 and dark above 240. Between 10 and 240 the previous
                // filter stays, so the color flips only near the ends of the range.
                if (alpha < 10) {
                    action.imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_ffffff));
                } else if (alpha > 240) {
                    action.imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_222222));
                }
            }
        }
    }

    boolean canSetIconAlpha(@NonNull Action action) {
        // True for every action here; subclasses override this to exempt icons from recoloring.
        return true;
    }

    abstract class RedDotAction extends Action {

        private final FrameLayout container;
        private final BubbleTextView dotView;

        RedDotAction(Context context) {
            this.container = new FrameLayout(context);
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(linearLayoutParams);
            this.dotView = new BubbleTextView(context);
            this.dotView.setVisibility(View.GONE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.topMargin = dp2Px(8);
            layoutParams.rightMargin = dp2Px(2);
            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.gravity = Gravity.CENTER;
            // createChild() runs inside this constructor, before the subclass constructor body
            // does. The badge is added after the child, so it draws on top.
            container.addView(createChild(context), layoutParams2);
            container.addView(dotView, layoutParams);
        }

        @NonNull
        @Override
        View providerActionView() {
            return container;
        }

        void showDot(boolean show, @Nullable String numText) {
            // Visibility and text are set together on every call; the text is passed even when the
            // badge is hidden.
            dotView.setVisibility(show ? View.VISIBLE : View.GONE);
            dotView.setNumberText(numText);
        }

        boolean isDotShow() {
            return this.dotView.getVisibility() == View.VISIBLE;
        }

        void setOnClickListener(View.OnClickListener onClickListener) {
            this.container.setOnClickListener(onClickListener);
        }

        public BubbleTextView getDotView() {
            return dotView;
        }

        @NonNull
        abstract View createChild(Context context);
    }

    public class ImageButtonAction extends RedDotAction {

        /**
         * Has no initializer, which matters: createChild() assigns it during the super
         * constructor, and an initializer would run afterwards and reset it to null.
         */
        public ImageView imageView;

        ImageButtonAction(Context context) {
            this(context, 0);
        }

        ImageButtonAction(Context context, @DrawableRes int res) {
            // A resource id of 0 means no drawable, leaving the ImageView empty.
            this(context, res != 0 ? ContextCompat.getDrawable(context, res) : null);
        }

        ImageButtonAction(Context context, @Nullable Drawable drawable) {
            super(context);
            if (drawable != null) this.imageView.setImageDrawable(drawable);
            // The cast holds because RedDotAction attached the image with FrameLayout params;
            // these 6 dp margins modify those same params.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.imageView.getLayoutParams();
            layoutParams.leftMargin = dp2Px(6);
            layoutParams.rightMargin = dp2Px(6);
        }

        @NonNull
        @Override
        View createChild(Context context) {
            imageView = new ImageView(context);
            final int dp28 = dp2Px(28);
            imageView.setMinimumWidth(dp28);
            imageView.setMinimumHeight(dp28);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            return imageView;
        }
    }

    public interface OnBackClickListener {
        void onClick(View v);
    }
}
