/*
 * Gives static helpers for changing title-bar actions and containers from outside those classes.
 * getChildView maps the three known action types to the view inside them, and the background,
 * foreground and alpha helpers act on that view, doing nothing for any other type. setRightToLeft
 * swaps a bar's right container for one that puts each new child first, at the same child index
 * and with the same layout params.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

public class TtitleBarHelper {

    private TtitleBarHelper() {
    }

    public static void setVisible(@NonNull SimpleTitleBarView.Action action, boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden action takes no space in the bar.
        action.providerActionView().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static void addAction(@NonNull SimpleTitleBarView.AbsActionContainer container, @NonNull SimpleTitleBarView.Action action, @Nullable View.OnClickListener listener) {
        container.addActions(action);
        // The listener goes on the action's own view after it is added; passing null clears any
        // listener set before.
        action.providerActionView().setOnClickListener(listener);
    }

    public static List<SimpleTitleBarView.Action> getActions(@NonNull SimpleTitleBarView.AbsActionContainer container) {
        return container.getActionList();
    }

    public static void setRightToLeft(@NonNull BackTitleBarView titleBarView) {
        // Keeping the old index puts the new container at the same place among the bar's children.
        int index = titleBarView.indexOfChild(titleBarView.mRightContainer.getContainer());
        titleBarView.removeView(titleBarView.mRightContainer.getContainer());
        // The old container's current height is read here, which is 0 if the bar has not been laid
        // out yet; actions in the old container are not moved across.
        RightToLeftActionContainer rightToLeftActionContainer = new RightToLeftActionContainer(titleBarView.getContext(), titleBarView.mRightContainer.getContainer().getHeight());
        // Copying the old layout params gives the new container the same size and position rules
        // in the bar.
        rightToLeftActionContainer.getContainer().setLayoutParams(titleBarView.mRightContainer.getContainer().getLayoutParams());
        titleBarView.addView(rightToLeftActionContainer.getContainer(), index);
        titleBarView.mRightContainer = rightToLeftActionContainer;
    }

    public static void setBackground(@NonNull SimpleTitleBarView.Action action, Drawable background) {
        View view = getChildView(action);
        if (view != null) {
            view.setBackgroundDrawable(background);
        }
    }

    public static void setBackground(@NonNull SimpleTitleBarView.Action action, @DrawableRes int backgroundRes) {
        View view = getChildView(action);
        if (view != null) {
            view.setBackgroundResource(backgroundRes);
        }
    }

    public static void setForeground(@NonNull SimpleTitleBarView.Action action, @ColorInt int color) {
        View view = getChildView(action);
        if (view != null) {
            // Text views get a new text colour and image views a colour filter; other view types
            // are left unchanged.
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(color);
            } else if (view instanceof ImageView) {
                ((ImageView) view).setColorFilter(color);
            }
        }
    }

    public static void setAllActionBackgroundAlpha(@NonNull SimpleTitleBarView.Action action, int alphaSize) {
        // The argument counts as transparency: alphaSize 0 gives alpha 255, fully opaque, and 55
        // gives 200.
        int size = 255 - alphaSize;
        View view = getChildView(action);
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null) {
                // mutate() gives this view its own drawable state, so other views sharing the same
                // drawable keep their alpha.
                drawable.mutate().setAlpha(size);
            }
        }
    }

    /**
     * Returns null for any action type not listed, which the callers treat as nothing to change.
     */
    private static View getChildView(@NonNull SimpleTitleBarView.Action action) {
        View view = null;
        if (action instanceof ActionBuilder.ItemAction) {
            view = ((ActionBuilder.ItemAction) action).child;
        } else if (action instanceof TextActionTitleBarView.TextAction) {
            view = ((TextActionTitleBarView.TextAction) action).textView;
        } else if (action instanceof BackTitleBarView.ImageButtonAction) {
            view = ((BackTitleBarView.ImageButtonAction) action).imageView;
        }
        return view;
    }

    private static class RightToLeftActionContainer extends SimpleTitleBarView.AbsActionContainer {
        private int height;

        RightToLeftActionContainer(@NonNull Context context, int height) {
            super(context);
            this.height = height;
        }

        @Override
        void fillChild(ViewGroup container, View child) {
            container.addView(child, 0);
        }

        @NonNull
        @Override
        ViewGroup providerContainer(@NonNull Context context) {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
            linearLayout.setPadding(0, 0, DisplayUtils.dp2px(5.0F), 0);
            return linearLayout;
        }
    }
}
