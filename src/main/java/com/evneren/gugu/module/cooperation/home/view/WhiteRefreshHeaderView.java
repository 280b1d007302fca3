/*
 * Creates a pull-to-refresh header from ChuManRefreshView that turns its hint text white and sets
 * a fixed background color from a hex string.
 */
package com.evneren.gugu.module.cooperation.home.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.pull_to_refresh.ChuManRefreshView;

public class WhiteRefreshHeaderView extends ChuManRefreshView {
    public WhiteRefreshHeaderView(Context context) {
        this(context, null);
    }

    public WhiteRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextView hintTextView = getHintTextView();
        // The base view may return no hint view, so the text color is set only when one exists,
        // while the background is always set.
        if (hintTextView != null) {
            hintTextView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        setBackgroundColor(Color.parseColor("#20a6f0"));
    }
}
