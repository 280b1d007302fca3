/*
 * Guide page that inflates its own layout and, when it becomes the current page, shows its text
 * block with a slide-in animation that matches the side it enters from.
 */
package com.evneren.gugu.widget.guide;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
        // View.inflate with this page as root attaches the layout and returns this page, so mView
        // is the page itself.
        mView = View.inflate(getContext(), R.layout.view_guide_three, this);
        initView();
    }

    private void initView() {
        textLinearLayout = (LinearLayout) mView.findViewById(R.id.guide_text_linearlayout);
    }

    @Override
    public void animLeftIn() {
        textLinearLayout.setVisibility(View.VISIBLE);
        // The left and right methods differ only in the animation resource they load.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gugu_guide_animotion_left_in);
        textLinearLayout.setAnimation(animation);
    }

    @Override
    public void animRightIn() {
        textLinearLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.gugu_guide_animotion_right_in);
        textLinearLayout.setAnimation(animation);
    }
}
