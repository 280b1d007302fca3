/*
 * Adds a close button to the left side of the back-button title bar, tints it dark, and forwards
 * its clicks to an optional listener. Each constructor runs the superclass setup first, so the
 * back button is already in the left container when init() adds the close button.
 */
package com.evneren.gugu.common.widget.titlebar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;

public class BackCloseTitleBarView extends BackTitleBarView {

    @Nullable
    private OnCloseClickListener mOnCloseClickListener;

    public BackCloseTitleBarView(@NonNull Context context) {
        super(context);
        init();
    }

    public BackCloseTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackCloseTitleBarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // mutate() gives this drawable its own state, so the color filter does not tint other
        // users of the same resource.
        final Drawable darkCloseDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_close_40).mutate();
        darkCloseDrawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_222222), PorterDuff.Mode.SRC_ATOP);

        ImageButtonAction buttonAction = new ImageButtonAction(getContext(), darkCloseDrawable);
        buttonAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the close button do nothing.
                if (mOnCloseClickListener != null) {
                    mOnCloseClickListener.onClick(v);
                }
            }
        });
        mLeftContainer.addActions(buttonAction);
    }

    public void setOnCloseClickListener(@Nullable OnCloseClickListener onCloseClickListener) {
        // The click handler reads this field on each tap, so the listener can be set, replaced or
        // cleared at any time.
        this.mOnCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void onClick(View view);
    }
}
