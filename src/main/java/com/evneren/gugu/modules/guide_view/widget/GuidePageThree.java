/*
 * Guide page that only inflates its layout into itself; it has no click handling and leaves both
 * swipe effects empty, so it never ends the guide itself.
 */
package com.evneren.gugu.modules.guide_view.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class GuidePageThree extends GuidePage {

    private View mView;
    private LinearLayout textLinearLayout;

    public GuidePageThree(Context context) {
        super(context);
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.view_guide_three, this);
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
