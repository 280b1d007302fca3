/*
 * Guide page built only from its inflated layout, with no view lookups, listeners or swipe
 * effects, so it cannot end the guide itself.
 */
package com.evneren.gugu.modules.guide_view.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class GuidePageTwo extends GuidePage {

    private View mView;
    private LinearLayout textLinearLayout;

    public GuidePageTwo(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout is attached to this page, and the returned mView refers to the page as well.
        mView = View.inflate(getContext(), R.layout.view_guide_two, this);
        initView();
    }

    private void initView() {
    }

    @Override
    public void animLeftIn() {
    }

    @Override
    public void animRightIn() {
    }
}
