/*
 * A vertical LinearLayout that inflates the add-channel layout into itself. The header view shows
 * it, hides it and gives it a click listener.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class AddChannelItemView extends LinearLayout {
    public AddChannelItemView(Context context) {
        this(context, null);
    }

    public AddChannelItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddChannelItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflated with this as the parent, so the layout's views become direct children of this
        // LinearLayout.
        LayoutInflater.from(context).inflate(R.layout.item_assessment_add_channel, this);
    }

    public void setUiData() {

    }
}
