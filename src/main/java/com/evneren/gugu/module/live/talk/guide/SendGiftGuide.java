/*
 * Shows a transparent guide page that points at a view, with a floating image placed 50dp above
 * it. show() filters its input: it ignores a null anchor and builds the page only when
 * isShouldShow() holds. That needs both BeginnerSettings.isLogin() and isShouldGuide for this
 * event id. onCreate stores highlightItem, which onCreateView reads afterwards.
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
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

/**
 * 聊一聊发送道具引导
 */

public class SendGiftGuide extends GuidePage{
    private final static String EVENT_ID = "HL_TALK_SEND_GIFT_1";

    private Highlighter highlightItem;

    public static void show(View anchor) {
        // Returning here keeps null out of the @NonNull constructor.
        if (anchor == null) return;
        if (isShouldShow()) {
            new SendGiftGuide(anchor).showInner();
        }
    }

    private SendGiftGuide(@NonNull View anchor) {
        super(anchor);
    }

    @Override
    protected void onCreate(@NonNull View anchor) {
        setBackgroundColor(Color.TRANSPARENT);
        highlightItem = (HighlightItem.with(anchor).setOnClickListener((guide, view) -> {
            guide.dismiss();
            view.performClick();
        })).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View root = inflater.inflate(R.layout.v_beginner_talk_send_gift, null);
        setOnBackgroundClickListener((guide1, view) -> guide.dismiss());

        View ivGuideImg = root.findViewById(R.id.iv_guide_img);
        startFloatAnimation(ivGuideImg);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivGuideImg.getLayoutParams();
        // If getLocation().top is 600 and dp2px(50.0F) returns 150, topMargin is 450.
        lp.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(50.0F);
        ivGuideImg.setLayoutParams(lp);

        // Called as soon as the view is built, before the user taps or dismisses anything.
        notShouldGuide();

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
    public boolean isShouldShowGuide() {
        // Checks the same key as isShouldShow but leaves out the login condition.
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    public static boolean isShouldShow() {
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Override
    @Nullable
    protected String getEventId() {
        return EVENT_ID;
    }
}
