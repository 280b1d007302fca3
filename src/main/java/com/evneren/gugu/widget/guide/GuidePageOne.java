/*
 * Guide page without a button: it inflates its layout into itself and, on entry, makes its text
 * block visible and animates it in from the left or right.
 */
package com.evneren.gugu.widget.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

public class GuidePageOne extends GuidePage {

    private Context mContext;

    private View mView;

    private LinearLayout textLinearLayout;

    public GuidePageOne(Context context) {
        super(context);
        // Kept for the inflater below; it holds the same context that was passed to the superclass
        // constructor.
        mContext = context;
        init();

    }
    private void init() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.view_guide_one, this);
        initView();
    }

    private void initView() {
        textLinearLayout = (LinearLayout) mView.findViewById(R.id.guide_text_linearlayout);
    }

    @Override
    public void animLeftIn() {

        // Visibility is set first so the text block is drawn and the attached animation can run.
        textLinearLayout.setVisibility(View.VISIBLE);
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
