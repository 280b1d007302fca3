/*
 * Last guide page that inflates its layout into itself, then wires both the button and the
 * background image to one click handler. That handler logs an analytics event and ends the guide
 * through recordGuideActivity.
 */
package com.evneren.gugu.modules.guide_view.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.modules.analytics.UMActionId;
import com.evneren.gugu.modules.analytics.UMAnalyticsManager;

public class GuidePageFive extends GuidePage implements View.OnClickListener {

    private View mView;
    private LinearLayout textLinearLayout;
    private ImageView bgImg;
    private ImageView btnImg;

    public GuidePageFive(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Passing this as root attaches the layout to the page, so mView is the page itself and
        // the lookups below search inside it.
        mView = View.inflate(getContext(), R.layout.view_guide_five, this);
        initView();
        initListener();
    }

    private void initView() {
        btnImg = (ImageView) mView.findViewById(R.id.guide_btn);
        bgImg = (ImageView) mView.findViewById(R.id.guide_bg_img);
    }

    private void initListener() {
        // Both views share this handler, so a tap anywhere on the background also ends the guide.
        btnImg.setOnClickListener(this);
        bgImg.setOnClickListener(this);
    }

    @Override
    public void animLeftIn() {
    }

    @Override
    public void animRightIn() {
    }

    @Override
    public void onClick(View v) {
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A289);
        recordGuideActivity();
    }
}
