/*
 * Shows a transparent guide page that highlights a view, floats an image 44dp above it and
 * dismisses itself three seconds later. onCreate assigns highlightItem, which onCreateView needs
 * for the image margin, so onCreate has to run first. show() builds the page without consulting
 * isShouldShow, so callers must make that check.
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
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.common.widget.beginner.BeginnerSettings;
import com.evneren.gugu.common.widget.guide.Guide;
import com.evneren.gugu.common.widget.guide.page.GuidePage;
import com.evneren.gugu.common.widget.guide.page.HighlightItem;
import com.evneren.gugu.common.widget.guide.page.Highlighter;
import com.evneren.lib.core.app.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.concurrent.TimeUnit;

public class ViewProfileGuide extends GuidePage{
    private final static String EVENT_ID = "HL_TALK_VIEW_PROFILE_1";

    private Highlighter highlightItem;

    public static void show(View anchor) {
        new ViewProfileGuide(anchor).showInner();
    }

    private ViewProfileGuide(@NonNull View anchor) {
        super(anchor);
    }

    @Override
    protected void onCreate(@NonNull View anchor) {
        setBackgroundColor(Color.TRANSPARENT);

        highlightItem = (HighlightItem.with(anchor).setOnClickListener((guide, view) -> {
            guide.dismiss();
            // Dismiss runs before performClick, so the tap reaches the highlighted view after the
            // overlay closes.
            view.performClick();
        })).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View root = inflater.inflate(R.layout.v_beginner_talk_view_profile, null);
        setOnBackgroundClickListener((guide1, view) -> guide.dismiss());

        View ivGuideImg = root.findViewById(R.id.iv_guide_img);
        startFloatAnimation(ivGuideImg);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivGuideImg.getLayoutParams();
        // If getLocation().top is 600 and dp2px(44.0F) returns 132, topMargin is 468.
        lp.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(44.0F);
        ivGuideImg.setLayoutParams(lp);

        // Dismiss the guide automatically after a delay
        Observable.just(0).delay(3, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(ivGuideImg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> guide.dismiss(), Throwable::printStackTrace);

        // The timer above uses delay with no scheduler, so it emits on RxJava's computation
        // scheduler, and observeOn moves dismiss back to the main thread. It is tied to the image
        // through RxUtil.bindToLifecycle, and errors are only printed. notShouldGuide runs at
        // once, not after the three seconds.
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
        return BeginnerSettings.isShouldGuide(getEventId());
    }

    public static boolean isShouldShow() {
        // Adds the BeginnerSettings.isLogin() condition that isShouldShowGuide lacks.
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Override
    @Nullable
    protected String getEventId() {
        return EVENT_ID;
    }
}
