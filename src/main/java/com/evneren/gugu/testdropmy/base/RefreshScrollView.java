/*
 * A plain ScrollView with only the two constructors layouts need for inflation; it adds no scroll
 * or refresh behaviour.
 */
package com.evneren.gugu.testdropmy.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of a drag-top page.
 */
public class RefreshScrollView extends ScrollView {

    public RefreshScrollView(Context context) {
        super(context);
    }

    public RefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
