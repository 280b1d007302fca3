/*
 * Wraps an existing view in a FrameLayout that takes its place in the parent, with the same index,
 * layout params and id. It lays a BubbleTextView badge over the view's top-right corner. with()
 * returns the existing wrapper when the target's parent is already a BadgeView, so calling it
 * again never nests wrappers. The show methods make the badge visible with a capped number, custom
 * text or an empty label, and hideMarker sets it GONE.
 */
package com.evneren.gugu.common.widget;

import android.annotation.SuppressLint;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.evneren.lib.app.widget.BubbleTextView;

@SuppressLint("ViewConstructor")
public class BadgeView extends FrameLayout {
    private BubbleTextView numberView;
    private View targetView;
    private int maxNumber = DEFAULT_MAX_NUMBER;

    public static final int DEFAULT_MAX_NUMBER = 99;

    private BadgeView(@NonNull View targetView) {
        super(targetView.getContext());
        this.targetView = targetView;
        numberView = new BubbleTextView(targetView.getContext());
        init();
    }

    private void init() {
        ViewGroup parent = (ViewGroup) targetView.getParent();

        // The id, index and params are read before the target is detached, because removeView
        // clears its place in the parent.
        int id = targetView.getId();
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams lp = targetView.getLayoutParams();

        // The target must leave its old parent before it can be added to this wrapper, since a
        // view can have only one parent.
        parent.removeView(targetView);
        // The id moves to the wrapper, so lookups and sibling layout rules that use it now find
        // the wrapper. The target is left with NO_ID.
        this.setId(id);
        targetView.setId(View.NO_ID);
        this.addView(targetView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        this.addView(numberView,
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));

        // Reinserts at the target's former index with its former params, so the wrapper takes the
        // exact place in the layout.
        parent.addView(this, index, lp);
    }

    public static BadgeView with(@NonNull View targetView) {
        ViewParent parent = targetView.getParent();
        // The target has to be attached to a ViewGroup already, because init detaches it from that
        // parent and puts the wrapper there.
        if (parent == null || !(parent instanceof ViewGroup)) {
            throw new IllegalStateException("targetView must have a parent");
        }

        if (parent instanceof BadgeView) {
            return (BadgeView) parent;
        } else {
            // not find parent BadgeView
            return new BadgeView(targetView);
        }
    }

    public BadgeView maxNumber(@IntRange(from = 0) int maxNumber) {
        this.maxNumber = maxNumber;
        return this;
    }

    public BadgeView gravity(int gravity) {
        ((LayoutParams) numberView.getLayoutParams()).gravity = gravity;
        return this;
    }

    public void showNumber(@IntRange(from = 0) int number) {
        numberView.setVisibility(VISIBLE);
        String labelText;
        // Zero or negative gives an empty label. With the default maximum of 99, 120 shows "99+"
        // and 42 shows "42".
        if (number <= 0) {
            labelText = "";
        } else if (number > maxNumber) {
            labelText = maxNumber + "+";
        } else {
            labelText = String.valueOf(number);
        }
        numberView.setNumberText(labelText);
    }

    /**
     * 当 {@code text} 不为空时，显示自定义文字
     * 否则隐藏
     */
    public void showText(@NonNull String text) {
        if (TextUtils.isEmpty(text)) {
            hideMarker();
        } else {
            numberView.setVisibility(VISIBLE);
            numberView.setNumberText(text);
        }
    }

    /**
     * 显示一个点
     */
    public void showDot() {
        numberView.setVisibility(VISIBLE);
        // Uses the same empty label that showNumber(0) sets, so both render the same.
        numberView.setNumberText("");
    }

    public void hideMarker() {
        numberView.setVisibility(GONE);
    }

    @NonNull
    public View getTargetView() {
        return targetView;
    }
}
