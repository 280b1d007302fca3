/*
 * Adds a tinted close icon as a left action next to the superclass's actions and forwards its
 * clicks to an optional close listener. Every constructor builds the icon right after the
 * superclass constructor, and the listener can be supplied any time later through
 * setOnCloseClickListener.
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
import com.evneren.lib.app.widget.titlebar.ImageAction;

@Deprecated
public class BackCloseTitleBar extends BackTitleBar {
    /**
     * Read at click time, so it may be set or cleared at any point after construction; while it is
     * null, close clicks do nothing.
     */
    @Nullable
    private OnCloseClickListener mOnCloseClickListener;

    public BackCloseTitleBar(@NonNull Context context) {
        super(context);
        init();
    }

    public BackCloseTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BackCloseTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        Drawable closeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.btn_close_40);
        if (closeDrawable != null) {
            // mutate keeps the tint from spreading to other users of the same drawable resource,
            // and SRC_ATOP recolors only the icon's opaque pixels. If the drawable cannot be
            // loaded it stays null and the action is still built.
            closeDrawable.mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.color_222222), PorterDuff.Mode.SRC_ATOP);
        }
        ImageAction imageAction = new ImageAction.Builder("action_close", getContext())
                .setImageDrawable(closeDrawable)
                .setOnActionListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnCloseClickListener != null) {
                            mOnCloseClickListener.onClick(v);
                        }
                    }
                }).build();
        // Placed on the left side under the key action_close.
        addLeftAction(imageAction);
    }

    public void setOnCloseClickListener(@Nullable OnCloseClickListener onCloseClickListener) {
        mOnCloseClickListener = onCloseClickListener;
    }

    public interface OnCloseClickListener {
        void onClick(View view);
    }
}
