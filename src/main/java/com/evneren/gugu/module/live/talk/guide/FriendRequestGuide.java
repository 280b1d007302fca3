/*
 * Shows a transparent guide page that highlights a view and floats an image 44dp above it. A tap
 * on the highlight dismisses the guide and clicks through; a tap elsewhere only dismisses it.
 * onCreate must set highlightItem before onCreateView reads its location. Unlike the sibling
 * guides, this page never calls notShouldGuide.
 */
package com.evneren.gugu.module.live.talk.guide;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import com.evneren.gugu.R;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

public class FriendRequestGuide extends GuidePage{
    private final static String EVENT_ID = "HL_TALK_ADD_FRIEND_REQUEST_1";

    private Highlighter highlightItem;

    public static void show(View anchor) {
        new FriendRequestGuide(anchor).showInner();
    }

    private FriendRequestGuide(@NonNull View anchor) {
        super(anchor);
    }

    @Override
    protected void onCreate(@NonNull View anchor) {
        setBackgroundColor(Color.TRANSPARENT);
        highlightItem = (HighlightItem.with(anchor).setOnClickListener((guide, view) -> {
            guide.dismiss();
            // Dismiss runs first, then performClick forwards the tap to the view handed to the
            // listener.
            view.performClick();
        })).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View root = inflater.inflate(R.layout.v_beginner_talk_add_friend_request, null);
        setOnBackgroundClickListener((guide1, view) -> guide.dismiss());

        View ivGuideImg = root.findViewById(R.id.iv_guide_img);
        startFloatAnimation(ivGuideImg);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivGuideImg.getLayoutParams();
        // If getLocation().top is 600 and dp2px(44.0F) returns 132, the image's topMargin becomes
        // 468.
        lp.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(44.0F);
        ivGuideImg.setLayoutParams(lp);

        return root;
    }

    private void startFloatAnimation(View ivGuideImg) {
        ValueAnimator animator = ObjectAnimator.ofFloat(ivGuideImg, "translationY", -DisplayUtils.dp2px(2.0F), DisplayUtils.dp2px(2.0F));
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.start();
        AddFriendGuide.runWhileAttached(ivGuideImg, animator);
    }

    @Override
    @Nullable
    protected String getEventId() {
        return EVENT_ID;
    }

    @Override
    public boolean isShouldShowGuide() {
        // Returns true regardless of BeginnerSettings, so this override reads no stored per-event
        // state.
        return true;
    }
}
