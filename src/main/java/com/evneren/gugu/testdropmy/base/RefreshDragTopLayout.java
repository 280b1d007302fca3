package com.evneren.gugu.testdropmy.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A page with a top part (its first child) above the content (its second child); either can be
 * shown or hidden.
 */
public class RefreshDragTopLayout extends LinearLayout {

    public RefreshDragTopLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RefreshDragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setTopVisibility(int visibility) {
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(visibility);
        }
    }

    public void setContentVisibily(int visibility) {
        if (getChildCount() > 1) {
            getChildAt(1).setVisibility(visibility);
        }
    }
}
