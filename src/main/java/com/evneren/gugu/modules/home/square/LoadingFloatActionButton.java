/*
 * Wraps an inflated layout in a FrameLayout and toggles a loading mask view inside it. The two
 * shorter constructors chain to the three-argument one, which inflates the layout into this view
 * and looks up the mask. showLoading and isLoading only write and read that mask's visibility.
 */
package com.evneren.gugu.modules.home.square;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.evneren.gugu.R;

public class LoadingFloatActionButton extends FrameLayout {
    private View mLoadingMask;

    public LoadingFloatActionButton(@NonNull Context context) {
        this(context, null);
    }

    public LoadingFloatActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingFloatActionButton(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_loading_float_action_btn, this);
        mLoadingMask = findViewById(R.id.btn_loading);
    }

    /**
     * false sets GONE rather than INVISIBLE, so the hidden mask takes no layout space.
     */
    public void showLoading(boolean flag) {
        mLoadingMask.setVisibility(flag ? View.VISIBLE : GONE);
    }

    public boolean isLoading() {
        return mLoadingMask.getVisibility() == View.VISIBLE;
    }
}
