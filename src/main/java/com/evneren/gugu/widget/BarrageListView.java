/*
 * A ListView that never consumes touch events: onTouchEvent always returns false, so finger
 * scrolling and item touches are not handled here and the events go back to its parent.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class BarrageListView extends ListView {


    public BarrageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BarrageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageListView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        return false;
    }
}
