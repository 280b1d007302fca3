/*
 * Shows a transparent guide page that highlights a view, floats an image beside it and dismisses
 * itself after 18 seconds. onCreate must set highlightItem first, because onCreateView needs it
 * for both margins. EVENT_ID is the same string AddFriendGuide uses, so the BeginnerSettings
 * checks of both classes read one key. show() never calls isShouldShow, so callers must make that
 * check.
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

public class ChangeFaceGuide extends GuidePage{
    private final static String EVENT_ID = "HL_TALK_ADD_FRIEND_1";

    private Highlighter highlightItem;

    public static void show(View anchor) {
        new ChangeFaceGuide(anchor).showInner();
    }

    private ChangeFaceGuide(@NonNull View anchor) {
        super(anchor);
    }

    @Override
    protected void onCreate(@NonNull View anchor) {
        setBackgroundColor(Color.TRANSPARENT);

        highlightItem = (HighlightItem.with(anchor).setOnClickListener((guide, view) -> {
            guide.dismiss();
            // Dismiss comes before performClick so the tap reaches the highlighted view only after
            // the overlay is gone.
            view.performClick();
        })).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View root = inflater.inflate(R.layout.v_beginner_talk_change_face, null);
        setOnBackgroundClickListener((guide1, view) -> guide.dismiss());

        View ivGuideImg = root.findViewById(R.id.iv_guide_img);
        startFloatAnimation(ivGuideImg);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivGuideImg.getLayoutParams();
        lp.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(52.0F);
        // Lines up a point 71dp into the image with the highlight's horizontal centre: with left
        // 300, width 100 and dp2px(71.0F) returning 213, leftMargin is 300 - (213 - 50) = 137, and
        // 137 + 213 = 350 is the centre. width() / 2 uses integer division.
        lp.leftMargin = highlightItem.getLocation().left - (DisplayUtils.dp2px(71.0F) - highlightItem.getLocation().width() / 2);
        ivGuideImg.setLayoutParams(lp);

        // Dismiss the guide automatically after a delay
        Observable.just(0).delay(18, TimeUnit.SECONDS)
                .compose(RxUtil.bindToLifecycle(ivGuideImg))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> Guide.with(root).dismiss(), Throwable::printStackTrace);

        // The 18-second timer above finds the Guide through Guide.with(root) instead of the guide
        // parameter, and it only prints errors. notShouldGuide runs as soon as the view is built,
        // not when the guide closes.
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
        // Unlike isShouldShowGuide, this also requires BeginnerSettings.isLogin(); this class
        // never calls it itself.
        return BeginnerSettings.isLogin() && BeginnerSettings.isShouldGuide(EVENT_ID);
    }

    @Override
    @Nullable
    protected String getEventId() {
        return EVENT_ID;
    }
}
