package com.evneren.gugu.create.views.android.view.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The colour swatch that stands for "move the background" in the colour list.
 */
public class MoveBackgroundColor extends View {

    public MoveBackgroundColor(Context context) {
        super(context);
    }

    public MoveBackgroundColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
