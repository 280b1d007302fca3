/*
 * Supplies the shared layout for title-bar actions that carry a badge: a FrameLayout holding the
 * subclass's content view centred, with a BubbleTextView badge pinned top-right above it. The
 * constructor calls the abstract createChild before any subclass constructor body runs, so
 * subclasses must build their child without relying on their own initialised state. Visibility,
 * click handling and outer margins all go to the frame, which providerActionView hands to
 * TitleBar, while badge calls are forwarded to the bubble view.
 */
package com.evneren.lib.app.widget.titlebar;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evneren.lib.app.widget.BubbleTextView;
import com.evneren.lib.app.widget.ViewUtil;

/**
 * 带红点小气泡的功能按钮
 */
public abstract class RedDotAction extends TitleBar.Action {


    private final FrameLayout container;
    private final BubbleTextView dotView;

    public RedDotAction(String actionId, Context context) {
        super(actionId);

        container = new FrameLayout(context);
        // The width wraps the content and the height fills the bar; setActionMargin relies on
        // these being LinearLayout.LayoutParams.
        container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        dotView = new BubbleTextView(context);
        // The badge starts hidden and takes up no space until it is shown.
        dotView.setVisibility(View.GONE);
        FrameLayout.LayoutParams dotLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        dotLayoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        dotLayoutParams.topMargin = ViewUtil.dp2Px(context, 8);
        dotLayoutParams.rightMargin = ViewUtil.dp2Px(context, 2);

        FrameLayout.LayoutParams imgParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imgParams.gravity = Gravity.CENTER;
        // The child is added before the badge, so the badge is drawn on top of it. createChild
        // runs here, inside the superclass constructor.
        container.addView(createChild(context), imgParams);
        container.addView(dotView, dotLayoutParams);
    }

    @NonNull
    @Override
    protected View providerActionView() {
        return container;
    }

    @Override
    public int getVisible() {
        return container.getVisibility();
    }

    @Override
    public void setVisible(int visible) {
        // Acting on the frame hides the content and the badge together.
        container.setVisibility(visible);
    }

    public void setDotViewGravity(int gravity) {
        FrameLayout.LayoutParams dotLayoutParams = (FrameLayout.LayoutParams) dotView.getLayoutParams();
        dotLayoutParams.gravity = gravity;
        dotView.setLayoutParams(dotLayoutParams);
    }

    public void setDotViewMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams dotLayoutParams = (FrameLayout.LayoutParams) dotView.getLayoutParams();
        dotLayoutParams.leftMargin = leftMargin;
        dotLayoutParams.topMargin = topMargin;
        dotLayoutParams.rightMargin = rightMargin;
        dotLayoutParams.bottomMargin = bottomMargin;

        dotView.setLayoutParams(dotLayoutParams);
    }

    public void setActionMargin(@Px int leftMargin, @Px int topMargin, @Px int rightMargin, @Px int bottomMargin) {
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        containerParams.leftMargin = leftMargin;
        containerParams.topMargin = topMargin;
        containerParams.rightMargin = rightMargin;
        containerParams.bottomMargin = bottomMargin;
        container.setLayoutParams(containerParams);
    }

    @Override
    public void setOnActionListener(View.OnClickListener listener) {
        // The listener goes on the frame, so the whole frame, not only the child view, receives
        // taps.
        container.setOnClickListener(listener);
    }

    @NonNull
    protected abstract View createChild(Context context);

    @Deprecated
    public void showDot(boolean isShow, @Nullable String dotValue) {
        dotView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        dotView.setNumberText(dotValue);
    }

    public void setBubbleMode(int mode) {
        dotView.setMode(mode);
    }

    public void setBubbleText(@StringRes int resId) {
        dotView.setBubbleText(resId);
    }

    public void setBubbleText(CharSequence text) {
        dotView.setBubbleText(text);
    }

    public void setBubbleNumberTextGenerator(BubbleTextView.NumberTextGenerator generator) {
        dotView.setNumberTextGenerator(generator);
    }

    public boolean isDotShow() {
        // INVISIBLE counts as not shown; only VISIBLE returns true.
        return dotView.getVisibility() == View.VISIBLE;
    }

    public BubbleTextView getDotView() {
        return dotView;
    }
}
