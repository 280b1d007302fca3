/*
 * Shows a guide page with a transparent background over a given view, with a floating image placed
 * 44dp above it. onCreate must store the highlight in highlightItem before onCreateView reads its
 * location. runWhileAttached is also used by the other guide pages in this package to tie their
 * float animations to window attachment.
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

public class AddFriendGuide extends GuidePage{
    private final static String EVENT_ID = "HL_TALK_ADD_FRIEND_1";

    private Highlighter highlightItem;

    public static void show(View anchor) {
        new AddFriendGuide(anchor).showInner();
    }

    private AddFriendGuide(@NonNull View anchor) {
        super(anchor);
    }

    @Override
    protected void onCreate(@NonNull View anchor) {
        setBackgroundColor(Color.TRANSPARENT);

        highlightItem = (HighlightItem.with(anchor).setOnClickListener((guide, view) -> {
            // Dismisses first and only then calls performClick on the view handed to the listener,
            // so a tap on the highlight still triggers that view's own click handling.
            guide.dismiss();
            view.performClick();
        })).show(this);
    }

    @Override
    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull Guide guide) {
        View root = inflater.inflate(R.layout.v_beginner_talk_add_friend, null);
        // guide1 is ignored; a tap on the background dismisses the Guide passed to onCreateView.
        setOnBackgroundClickListener((guide1, view) -> guide.dismiss());

        View ivGuideImg = root.findViewById(R.id.iv_guide_img);
        startFloatAnimation(ivGuideImg);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ivGuideImg.getLayoutParams();
        // Puts the image 44dp above the highlight's top edge: if getLocation().top is 600 and
        // dp2px(44.0F) returns 132, topMargin is 468. The cast above needs iv_guide_img's parent
        // to supply MarginLayoutParams.
        lp.topMargin = highlightItem.getLocation().top - DisplayUtils.dp2px(44.0F);
        ivGuideImg.setLayoutParams(lp);

        return root;
    }

    private void startFloatAnimation(View ivGuideImg) {
        // Moves the image between -2dp and +2dp. With REVERSE and 800ms per pass, one full
        // up-and-down cycle takes 1600ms and repeats forever.
        ValueAnimator animator = ObjectAnimator.ofFloat(ivGuideImg, "translationY", -DisplayUtils.dp2px(2.0F), DisplayUtils.dp2px(2.0F));
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(800);
        animator.start();
        runWhileAttached(ivGuideImg, animator);
    }

    /**
     * The endless float is cancelled when the image leaves the window, and started again if it
     * comes back.
     */
    static void runWhileAttached(View ivGuideImg, ValueAnimator animator) {
        ivGuideImg.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // cancel() leaves isStarted() false, so reattaching restarts the float. The check
                // skips an animator that startFloatAnimation already started before the first
                // attach.
                if (!animator.isStarted()) {
                    animator.start();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
    }

    @Override
    @Nullable
    protected String getEventId() {
        return EVENT_ID;
    }

    @Override
    public boolean isShouldShowGuide() {
        // Defers to BeginnerSettings with this page's event id; show() itself never checks it.
        return BeginnerSettings.isShouldGuide(getEventId());
    }
}
