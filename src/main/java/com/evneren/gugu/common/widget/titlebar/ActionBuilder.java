/*
 * Static factories turn a text label or a drawable into an ItemAction, the title-bar action type
 * defined here. text() styles a centered TextView, and image() styles a centered ImageView with a
 * minimum size of dp2px(28). Both hand their view to ItemAction, which wraps it in a FrameLayout
 * together with a hidden dot image pinned to the top-right corner. The bar receives the wrapper
 * from providerActionView(), so clicks, margins and the dot all apply to the wrapper rather than
 * to the child.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * Action 构建工具
 */
public class ActionBuilder {

    /**
     * Package-private and empty; callers use only the static factories.
     */
    ActionBuilder() {
    }

    public static ItemAction text(@NonNull Context context, @NonNull CharSequence text) {
        // Delegates with Color.BLACK as the text color.
        return text(context, text, Color.BLACK);
    }

    public static ItemAction text(@NonNull Context context, @NonNull CharSequence text, @ColorInt int textColor) {
        final TextView textView = new TextView(context);
        // Padding is 6 dp on each side, 4 dp on top and 5 dp below. It enlarges the label inside
        // the clickable wrapper.
        textView.setPadding(DisplayUtils.dp2px(6.0F), DisplayUtils.dp2px(4.0F), DisplayUtils.dp2px(6.0F), DisplayUtils.dp2px(5.0F));
        textView.setGravity(Gravity.CENTER);
        // setTextSize(float) takes scaled pixels, so this is 15 sp.
        textView.setTextSize(15);
        textView.setTextColor(textColor);
        textView.setText(text);
        return new ItemAction(textView);
    }

    public static ItemAction image(@NonNull Context context, @DrawableRes int imageRes) {
        // Resolved through Resources.getDrawable(int) without a theme, then passed to the Drawable
        // overload.
        final Drawable image = context.getResources().getDrawable(imageRes);
        return image(context, image);
    }

    public static ItemAction image(@NonNull Context context, @NonNull Drawable image) {
        final ImageView imageView = new ImageView(context);

        // The minimum size keeps small icons at least this large, and CENTER_INSIDE scales larger
        // ones down without cropping.
        final int dp28 = DisplayUtils.dp2px(28.0F);
        imageView.setMinimumWidth(dp28);
        imageView.setMinimumHeight(dp28);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageDrawable(image);

        return new ItemAction(imageView);
    }

    /**
     * Wraps one child view in a FrameLayout with a red-dot ImageView; the child and the dot are
     * fixed at construction.
     */
    public static class ItemAction extends SimpleTitleBarView.Action {

        private final FrameLayout container;
        private final ImageView dotView;
        public final View child;

        ItemAction(View child) {
            this.child = child;
            final Context context = child.getContext();
            this.container = new FrameLayout(context);
            // The wrapper carries LinearLayout params: wrap-content width, full height and 8 dp
            // margins on the left and right.
            this.container.setLayoutParams(generateLayoutParamsByContainer());
            this.dotView = new ImageView(context);
            this.dotView.setVisibility(View.GONE);
            this.dotView.setImageResource(R.drawable.creation_icon_reddot);
            // The child is added first and the dot second, so the dot draws on top of the child
            // where they overlap.
            this.container.addView(child, generateLayoutParamsByChild());
            this.container.addView(dotView, generateLayoutParamsByDot());
        }

        private static LinearLayout.LayoutParams generateLayoutParamsByContainer() {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.leftMargin = DisplayUtils.dp2px(8.0F);
            layoutParams.rightMargin = DisplayUtils.dp2px(8.0F);
            return layoutParams;
        }

        private static FrameLayout.LayoutParams generateLayoutParamsByChild() {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            return layoutParams;
        }

        private static FrameLayout.LayoutParams generateLayoutParamsByDot() {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Pins the dot to the top-right corner, 8 dp down and 2 dp in from the right edge.
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            layoutParams.topMargin = DisplayUtils.dp2px(8.0F);
            layoutParams.rightMargin = DisplayUtils.dp2px(2.0F);
            return layoutParams;
        }

        @NonNull
        @Override
        View providerActionView() {
            // The bar places this wrapper, not child, so layout and visibility apply to the whole
            // unit.
            return container;
        }

        ItemAction showDot(boolean show) {
            // Toggles between VISIBLE and GONE and returns this for chaining; isDotShow() reads
            // the same state back.
            dotView.setVisibility(show ? View.VISIBLE : View.GONE);
            return this;
        }

        boolean isDotShow() {
            return this.dotView.getVisibility() == View.VISIBLE;
        }

        ItemAction setOnClickListener(View.OnClickListener onClickListener) {
            // The listener sits on the wrapper, so taps on the child's padding also trigger it.
            this.container.setOnClickListener(onClickListener);
            return this;
        }

        public ItemAction setVisible(boolean visible) {
            TtitleBarHelper.setVisible(this, visible);
            return this;
        }
    }
}
