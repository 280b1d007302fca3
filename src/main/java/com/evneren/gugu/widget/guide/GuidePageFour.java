/*
 * Final guide page. It inflates its layout into itself and slides its text block in from the left
 * or right when shown. Its button records an analytics event and then ends the guide through
 * recordGuideActivity.
 */
package com.evneren.gugu.widget.guide;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;
import com.evneren.gugu.analytics.UMActionId;
import com.evneren.gugu.analytics.UMAnalyticsManager;

public class GuidePageFour extends GuidePage
    implements View.OnClickListener
{

    private View mView;
    private LinearLayout textLinearLayout;
    private ImageView btnImg;

    public GuidePageFour(Context context) {
        super(context);
        init();
    }

    private void init() {
        // Inflating with this page as root attaches the layout to this FrameLayout and returns the
        // page, so mView is the page itself and later lookups search its children.
        mView = View.inflate(getContext(), R.layout.view_guide_four, this);
        initView();
        initListener();
    }

    private void initView() {
        textLinearLayout = (LinearLayout) mView.findViewById(R.id.guide_text_linearlayout);
        btnImg = (ImageView) mView.findViewById(R.id.guide_btn);
    }

    private void initListener() {
        btnImg.setOnClickListener(this);
    }

    @Override
    public void animLeftIn() {

        textLinearLayout.setVisibility(View.VISIBLE);
        // setAnimation attaches the animation instead of starting it at once, so it plays when the
        // now-visible text block is next drawn.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gugu_guide_animotion_left_in);
        textLinearLayout.setAnimation(animation);
    }

    @Override
    public void animRightIn() {
        textLinearLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gugu_guide_animotion_right_in);
        textLinearLayout.setAnimation(animation);
    }

    @Override
    public void onClick(View v) {

        // The event is tracked before recordGuideActivity closes the activity.
        UMAnalyticsManager.getInstance().trackEvent(UMActionId.UM_A289);

        recordGuideActivity();
    }

}
