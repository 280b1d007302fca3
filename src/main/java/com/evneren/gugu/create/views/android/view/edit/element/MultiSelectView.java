/*
 * Horizontal, centred row of two image buttons built in code, an add icon first and a delete icon
 * second. A click on the first calls the listener's onCombination, a click on the second its
 * onMultiDelete. Until a listener is set, clicks do nothing.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evneren.gugu.create.views.android.view.edit.listener.MultiSelectListener;

/**
 * The controls shown while several elements are selected: combine them or delete them.
 */
public class MultiSelectView extends LinearLayout implements View.OnClickListener {

    private MultiSelectListener mMultiSelectListener;
    private ImageButton mFirst;
    private ImageButton mSecond;

    public MultiSelectView(Context context) {
        super(context);
        initView();
    }

    public MultiSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Both constructors call this, so the view gets the same two buttons whether it is built in
     * code or inflated with attributes.
     */
    private void initView() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mFirst = new ImageButton(getContext());
        mFirst.setImageResource(android.R.drawable.ic_menu_add);
        mFirst.setOnClickListener(this);
        mSecond = new ImageButton(getContext());
        mSecond.setImageResource(android.R.drawable.ic_menu_delete);
        mSecond.setOnClickListener(this);
        addView(mFirst);
        addView(mSecond);
    }

    public void setmMultiSelectListener(MultiSelectListener listener) {
        mMultiSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a listener is set are dropped, not queued.
        if (mMultiSelectListener == null) {
            return;
        }
        // This view is the one click listener for both buttons, so they are told apart by
        // identity.
        if (v == mFirst) {
            mMultiSelectListener.onCombination();
        } else if (v == mSecond) {
            mMultiSelectListener.onMultiDelete();
        }
    }
}
