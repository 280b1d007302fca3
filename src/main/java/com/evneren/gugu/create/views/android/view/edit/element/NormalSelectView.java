/*
 * Horizontal, centred row of two image buttons built in code, a rotate icon first and a delete
 * icon second. A click on the first calls the listener's onFlip, a click on the second its
 * onDeleteNormalElement. Until a listener is set, clicks do nothing.
 */
package com.evneren.gugu.create.views.android.view.edit.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evneren.gugu.create.views.android.view.edit.listener.NormalElementSelectListener;

/**
 * The controls shown while one element is selected: flip it or delete it.
 */
public class NormalSelectView extends LinearLayout implements View.OnClickListener {

    private NormalElementSelectListener mNormalElementSelectListener;
    private ImageButton mFirst;
    private ImageButton mSecond;

    public NormalSelectView(Context context) {
        super(context);
        initView();
    }

    public NormalSelectView(Context context, AttributeSet attrs) {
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
        mFirst.setImageResource(android.R.drawable.ic_menu_rotate);
        mFirst.setOnClickListener(this);
        mSecond = new ImageButton(getContext());
        mSecond.setImageResource(android.R.drawable.ic_menu_delete);
        mSecond.setOnClickListener(this);
        addView(mFirst);
        addView(mSecond);
    }

    public void setmNormalElementSelectListener(NormalElementSelectListener listener) {
        mNormalElementSelectListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that come before a listener is set are dropped, not queued.
        if (mNormalElementSelectListener == null) {
            return;
        }
        // This view is the one click listener for both buttons, so they are told apart by
        // identity.
        if (v == mFirst) {
            mNormalElementSelectListener.onFlip();
        } else if (v == mSecond) {
            mNormalElementSelectListener.onDeleteNormalElement();
        }
    }
}
