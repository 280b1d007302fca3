/*
 * A ScrollView that passes each scroll change to one optional listener. The scroll itself is
 * handled first, and then the listener receives the view and its new left and top offsets. The old
 * offsets are not passed on.
 */
package com.evneren.gugu.modules.achievement.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll change, with the new horizontal and vertical offsets.
 */
public class ObserverScrollView extends ScrollView {

    /**
     * Only one listener is held; setting a new one replaces the old, and null turns reporting off.
     */
    private OnViewScrollListener onViewScrollListener;

    public ObserverScrollView(Context context) {
        super(context);
    }

    public ObserverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewScrollListener(OnViewScrollListener listener) {
        this.onViewScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onViewScrollListener != null) {
            // The int offsets are widened to float for the listener.
            onViewScrollListener.onChange(this, l, t);
        }
    }

    public interface OnViewScrollListener {
        void onChange(ObserverScrollView view, float x, float y);
    }
}
