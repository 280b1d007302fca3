package com.evneren.gugu.modules.create.views.android.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroller around a GuguTopMenuView; the menu scrolls it so that the picked item
 * stays in view.
 */
public class GuguTopAutoScrollMenuView extends HorizontalScrollView {

    private final GuguTopMenuView mGuguTopMenuView;

    public GuguTopAutoScrollMenuView(Context context) {
        this(context, null);
    }

    public GuguTopAutoScrollMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mGuguTopMenuView = new GuguTopMenuView(context);
        addView(mGuguTopMenuView);
    }

    public GuguTopMenuView getGuguTopMenuView() {
        return mGuguTopMenuView;
    }
}
