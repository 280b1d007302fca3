/*
 * Static helpers for animating an award box icon and its tips label. showVibrateAnimation starts
 * an endless shake and stores its animator in the image's R.id.id_tag_data tag.
 * hideVibrateAnimation reads that tag back to cancel the shake. showGainAwardAnimation first stops
 * the shake, then slides the tips label into place and reports completion through the callback.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public class GainBoxAwardAnimation {

    /**
     * No instances; every member is static.
     */
    private GainBoxAwardAnimation() {
    }

    public static void showVibrateAnimation(final ImageView imageView) {
        // Swings between +5 and -5 degrees at each quarter of the cycle. With the 500 ms duration
        // below, that is four swings per cycle, one every 125 ms.
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION,
                Keyframe.ofFloat(0f, 5),
                Keyframe.ofFloat(.25f, -5),
                Keyframe.ofFloat(.5f, 5),
                Keyframe.ofFloat(.75f, -5),
                Keyframe.ofFloat(1f, 5));
        ObjectAnimator rotationAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView, pvhRotation);
        rotationAnimator.setInterpolator(new LinearInterpolator());
        // Runs until cancelled, so hideVibrateAnimation must be called to stop it.
        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotationAnimator.setDuration(500);
        rotationAnimator.start();
        // Stored on the view so the stop call can find it later without a field here.
        imageView.setTag(R.id.id_tag_data, rotationAnimator);
    }

    public static void hideVibrateAnimation(ImageView imageView) {
        // Null when no shake was started, in which case cancel is skipped.
        Animator animator = (Animator) imageView.getTag(R.id.id_tag_data);
        if (animator != null) {
            animator.cancel();
        }
        imageView.setTag(R.id.id_tag_data, null);
        // Cancelling leaves the icon at whatever angle it had reached, so the tilt is reset to
        // upright.
        imageView.setRotation(0);
    }

    public static void showGainAwardAnimation(final ImageView imageView, final TextView tips, final UpgradeAnimation.OnAnimationCallback callback) {
        hideVibrateAnimation(imageView);
        // Kept hidden through the 300 ms start delay and made visible only when the slide begins.
        tips.setVisibility(View.GONE);

        // Moves the label from 10 dp below its resting place up to 0 over one second.
        ObjectAnimator animator = ObjectAnimator.ofFloat(tips, "translationY", DisplayUtils.dp2px(10), 0.0f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                tips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The callback is optional; with null the animation just ends.
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        animator.setStartDelay(300);
        animator.start();
    }
}
