/*
 * Plays star animations drawn on top of the activity's content view. Each move adds a temporary
 * 22dp star image to that view, slides it in a straight line between the centers of two views, and
 * then removes it. translation flies one star to a target view. upgrade first gathers several
 * stars onto the level image, then spins and shrinks that image, swaps in the new picture and
 * grows it back before signalling the end. Each stage starts inside the end handler of the stage
 * before it, and enableScroll lets a caller freeze a ScrollView while the animations run.
 */
package com.evneren.gugu.module.works.serials.grade;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

import java.util.List;

/**
 * Static helper only; the private constructor prevents instances.
 */
class UpgradeAnimation {
    private UpgradeAnimation() {
    }

    public static void translation(ImageView star, ImageView target, OnAnimationCallback callback) {
        Point fromPoint = getPointInWindow(star);
        Point toPoint = getPointInWindow(target);
        // Passing -1 as the duration makes moveAnimation work out the time from the path length,
        // so longer flights take longer.
        moveAnimation((ViewGroup) target.getRootView().findViewById(android.R.id.content), fromPoint, toPoint, -1, callback);
    }

    public static void upgrade(final List<ImageView> gradeViewList, final SimpleDraweeView levelView, final Uri newLevelImage, final OnAnimationCallback callback) {
        // The caller's start callback fires when the first star starts moving. Its end callback
        // waits until the whole level-image sequence has finished.
        gather(gradeViewList, levelView, new OnAnimationCallback(){
            @Override
            public void onAnimationStart() {
                if (callback != null) callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd() {
                // Two full turns (720 degrees) while scaling from full size down to zero over 1200
                // ms.
                PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("rotation", 0, 720);
                PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleX", 1, 0);
                PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(levelView, holder1, holder2, holder3);
                animator.setDuration(1200);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The image is swapped while the view is scaled to zero, so the change is
                        // hidden until it grows back over 800 ms. The whole sequence after
                        // gathering takes 2000 ms.
                        levelView.setImageURI(newLevelImage);
                        PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 0, 1);
                        PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(levelView, holder1, holder2);
                        animator.setDuration(800);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (callback != null) callback.onAnimationEnd();
                            }
                        });
                        animator.start();
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Every star flies to one shared point: the target view's center x at the first star's center
     * y. Only the first star's move carries the callback, and every move lasts 300 ms, so the
     * stars travel side by side. An empty list starts no animation, and the callback never fires.
     */
    private static void gather(List<ImageView> starViewList, SimpleDraweeView targetView, OnAnimationCallback callback) {
        Point targetPoint = null;
        ViewGroup rootView = (ViewGroup) targetView.getRootView().findViewById(android.R.id.content);
        for (ImageView starView : starViewList) {

            Point starPoint = getPointInWindow(starView);
            if (targetPoint == null) {
                // Computed once on the first pass and reused for every other star.
                targetPoint = getPointInWindow(targetView);
                targetPoint.y = starPoint.y;
                moveAnimation(rootView, starPoint, targetPoint, 300, callback);
            } else {
                moveAnimation(rootView, starPoint, targetPoint, 300, null);
            }
        }
    }

    /**
     * Adds a floating star to rootView and animates the distance travelled along the start-to-end
     * line, placing the star at each step. When the animation ends, the star is removed and the
     * callback is notified.
     */
    private static void moveAnimation(final ViewGroup rootView, Point startPoint, Point endPoint, long duration, final OnAnimationCallback callback) {
        final ImageView floatView = new ImageView(rootView.getContext());
        floatView.setLayoutParams(new ViewGroup.MarginLayoutParams(
                DisplayUtils.dp2px(22), DisplayUtils.dp2px(22)));
        floatView.setImageResource(R.drawable.ic_star_light_44);
        rootView.addView(floatView);

        final Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        path.lineTo(endPoint.x, endPoint.y);
        final PathMeasure pathMeasure = new PathMeasure(path, false);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        if (duration > 0) {
            valueAnimator.setDuration(duration);
        } else {
            // Without a positive duration, the time is 0.7 ms per pixel of path, so a 400 px line
            // runs for 280 ms.
            valueAnimator.setDuration((long) (pathMeasure.getLength() * 0.7));
        }

        // Linear interpolation keeps the star moving at a constant speed along the line.
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float[] currentPoint = new float[2];

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // getPosTan turns the distance travelled into the x and y coordinates of that
                // point on the path.
                pathMeasure.getPosTan(value, currentPoint, null);
                // Subtracting 11dp, half the star's 22dp size, centers the star on the path point
                // instead of putting its top-left corner there.
                floatView.setTranslationX(currentPoint[0] - DisplayUtils.dp2px(11));
                floatView.setTranslationY(currentPoint[1] - DisplayUtils.dp2px(11));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) callback.onAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rootView.removeView(floatView);
                if (callback != null) callback.onAnimationEnd();
            }
        });
        valueAnimator.start();
    }

    /**
     * Disabling installs a touch listener that consumes every event, so the ScrollView cannot be
     * scrolled. Enabling removes that listener again.
     */
    public static void enableScroll(ScrollView scrollView, boolean enable) {
        if (enable) {
            scrollView.setOnTouchListener(null);
        } else {
            scrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * Returns the view's center in window coordinates; a view at (100, 200) sized 40 by 20 gives
     * (120, 210).
     */
    private static Point getPointInWindow(View view) {
        Rect rect = getLocationInWindow(view);
        return new Point(rect.centerX(), rect.centerY());
    }

    private static Rect getLocationInWindow(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        int[] location = new int[2];
        view.getLocationInWindow(location);

        Rect rect = new Rect();
        rect.set(location[0], location[1], location[0] + width, location[1] + height);
        return rect;
    }

    /**
     * Both methods are empty, so callers override only the one they need.
     */
    public static abstract class OnAnimationCallback {
        public void onAnimationStart() {
        }

        public void onAnimationEnd() {
        }
    }
}
