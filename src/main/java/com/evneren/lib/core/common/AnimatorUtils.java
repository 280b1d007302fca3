/*
 * Builds ready-to-start ObjectAnimators for a view: a shake on rotation, a one-shot
 * grow-and-return on scale, and an endless small vertical float around the view's current offset.
 * Each animator is cancelled when its view is detached from its window. The shake keeps its detach
 * listener on the view only while it runs, while the scale and float animators register theirs at
 * creation and never remove it. Callers must start the returned animator themselves.
 */
package com.evneren.lib.core.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;

import com.evneren.lib.core.app.DisplayUtils;

/**
 * Animator utils
 */

public class AnimatorUtils {
    /**
     * View rotate animation
     */
    public static ObjectAnimator rotateAnimator(View view) {
        // An amplitude factor of 1 gives a swing of 3 degrees to either side.
        return rotateAnimator(view, 1f);
    }

    /**
     * View rotate animation
     */
    public static ObjectAnimator rotateAnimator(final View view, float per) {
        // Keyframes alternate sign every tenth of the duration with an amplitude of 3 × per
        // degrees, and start and end at 0 so the view returns upright. For example, per = 2 swings
        // between -6 and 6 degrees. Because k1 and k2 share one value, the view holds at the
        // negative side from 0.1 to 0.2.
        Property<View, Float> property = View.ROTATION;
        Keyframe k0 = Keyframe.ofFloat(0f,     0f);
        Keyframe k1 = Keyframe.ofFloat(.1f,   -3f * per);
        Keyframe k2 = Keyframe.ofFloat(.2f,   -3f * per);
        Keyframe k3 = Keyframe.ofFloat(.3f,    3f * per);
        Keyframe k4 = Keyframe.ofFloat(.4f,   -3f * per);
        Keyframe k5 = Keyframe.ofFloat(.5f,    3f * per);
        Keyframe k6 = Keyframe.ofFloat(.6f,   -3f * per);
        Keyframe k7 = Keyframe.ofFloat(.7f,    3f * per);
        Keyframe k8 = Keyframe.ofFloat(.8f,   -3f * per);
        Keyframe k9 = Keyframe.ofFloat(.9f,    3f * per);
        Keyframe k10= Keyframe.ofFloat(1.f,    0f);
        PropertyValuesHolder pvHolder = PropertyValuesHolder.ofKeyframe(property, k0, k1, k2, k3, k4, k5, k6, k7, k8, k9, k10);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,pvHolder).setDuration(1000);

        // Cancels the animation once the view leaves its window. The listener is held on the
        // view only while the animation runs.
        final View.OnAttachStateChangeListener detachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}
            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        };
        // Removing before adding keeps a single registration if the same animator is restarted. A
        // cancel also reaches onAnimationEnd, so the listener leaves in both cases.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.removeOnAttachStateChangeListener(detachListener);
                view.addOnAttachStateChangeListener(detachListener);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                view.removeOnAttachStateChangeListener(detachListener);
            }
        });
        return animator;
    }

    /**
     * View scale animation
     */
    public static ObjectAnimator scaleAnimator(View view) {
        // Both axes go from 1 to 1.3 at the midpoint and back to 1 over two seconds, played once.
        Keyframe k0  = Keyframe.ofFloat(0.00f, 1.00f);
        Keyframe k50 = Keyframe.ofFloat(0.50f, 1.30f);
        Keyframe k200 = Keyframe.ofFloat(1.00f, 1.00f);
        PropertyValuesHolder pvScaleX = PropertyValuesHolder.ofKeyframe("scaleX", k0, k50, k200);
        PropertyValuesHolder pvScaleY = PropertyValuesHolder.ofKeyframe("scaleY", k0, k50, k200);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pvScaleX, pvScaleY);
        animator.setDuration(2000);

        // A new listener is added on every call and is never removed, so repeated calls on one
        // view stack one listener per call.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}
            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });
        return animator;
    }

    /**
     * View float animation
     */
    @SuppressWarnings("all")
    public static ObjectAnimator floatAnimator(View view) {
        // Offsets are relative to the view's translationY when the animator is built. With
        // translationY 10 px and dp2px(2f) returning 4 px, the values run 10, 14, 10, 6, 10.
        float translationY = view.getTranslationY();
        float dp_2 = DisplayUtils.dp2px(2f);

        Keyframe k0 = Keyframe.ofFloat(0.00f, translationY);
        Keyframe k25 = Keyframe.ofFloat(0.25f, translationY + dp_2);
        Keyframe k50 = Keyframe.ofFloat(0.50f, translationY);
        Keyframe k75 = Keyframe.ofFloat(0.75f, translationY - dp_2);
        Keyframe k100 = Keyframe.ofFloat(1.00f, translationY);
        PropertyValuesHolder pv0  = PropertyValuesHolder.ofKeyframe("translationY", k0, k25, k50, k75, k100);
        final ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view, pv0);
        animator.setDuration(2000);

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {}
            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
            }
        });

        // The animation repeats without end, restarting from the first keyframe each cycle.
        // Because the first and last keyframes match, there is no jump between cycles. Only a
        // cancel, by the caller or by a detach, stops it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }
}
