/*
 * Guide page that inflates its own layout and ends the guide from its button: a tap logs an
 * analytics event and then calls recordGuideActivity.
 */
package com.evneren.gugu.modules.guide_view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

public class GuidePageFour extends GuidePage implements View.OnClickListener{

    private View mView;
    private LinearLayout textLinearLayout;
    private ImageView bgImg;
    private ImageView btnImg;

    public GuidePageFour(Context context) {
        super(context);
        init();
    }

    private void init() {
        mView = View.inflate(getContext(), R.layout.view_guide_four, this);
        initView();
        initListener();
    }

    private void initView() {
        // bgImg is looked up but gets no listener here, unlike the fifth page, so only the button
        // ends the guide.
        btnImg = (ImageView) mView.findViewById(R.id.guide_btn);
        bgImg = (ImageView) mView.findViewById(R.id.guide_bg_img);
    }

    private void initListener() {
        btnImg.setOnClickListener(this);
    }

    @Override
    public void animLeftIn() {

    }

    @Override
    public void animRightIn() {

    }

    @Override
    public void onClick(View v) {
        // The same event id as the fifth page is logged, so taps on either page are counted under
        // one event.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A289);
        recordGuideActivity();
    }
}
