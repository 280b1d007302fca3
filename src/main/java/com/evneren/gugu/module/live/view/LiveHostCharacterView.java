/*
 * Shows the host's character image with an emoji bubble and an optional transition effect.
 * updateEmoji sets a bitmap on the emoji view and plays a bounce-in, hold and shrink-out sequence,
 * replacing any sequence still running. updateCharacter swaps the role bitmap either at once or
 * partway through a one-loop SVGA effect; the parsed effect is cached after the first load.
 * changeExecuted lets each updateCharacter call apply its bitmap at most once. hasSetMatrix makes
 * the image offset and the emoji margins be computed only on the first swap.
 */
package com.evneren.gugu.module.live.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.module.live.talk.view.EmojiView;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.concurrent.atomic.AtomicBoolean;

public class LiveHostCharacterView extends FrameLayout {

    private ImageView roleImage;
    private EmojiView emojiView;
    private SVGAImageView changeEffect;

    private SVGAVideoEntity changeVideoEntity;

    private AnimatorSet emojiAnimator;

    /**
     * Reset by each updateCharacter and set once its bitmap is applied, so repeated callbacks do
     * not apply it again.
     */
    private AtomicBoolean changeExecuted = new AtomicBoolean(false);
    /**
     * Set after the first swap; the offset computed then is kept for every later bitmap.
     */
    private AtomicBoolean hasSetMatrix = new AtomicBoolean(false);

    public LiveHostCharacterView(@NonNull Context context) {
        this(context, null);
    }

    public LiveHostCharacterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveHostCharacterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_live_host_character, this);
        emojiView = findViewById(R.id.emoji);

        roleImage = findViewById(R.id.role);
        changeEffect = findViewById(R.id.change_effect);
        // The transition effect plays once per start.
        changeEffect.setLoops(1);
    }

    public void updateEmoji(Bitmap bitmap) {
        emojiView.setAvatarBitmap(bitmap);
        emojiView.setVisibility(VISIBLE);
        showAnimationInternal(emojiView);
    }

    private void showAnimationInternal(final View anim) {
        // Cancelling fires the old listener's onAnimationCancel, which hides the emoji view. The
        // new sequence's onAnimationStart then makes it visible again.
        if (emojiAnimator != null) {
            emojiAnimator.cancel();
            emojiAnimator = null;
        }
        AnimatorSet scaleUp = new AnimatorSet();
        ObjectAnimator alphaIn = ObjectAnimator.ofFloat(anim, "alpha", 0.2f, 1.0f);
        ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(anim, "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(anim, "scaleY", 0.2f, 1.0f);
        scaleUp.playTogether(alphaIn, scaleXIn, scaleYIn);//同时进行三个属性动画
        scaleUp.setInterpolator(new BounceInterpolator());
        scaleUp.setDuration(500); //放大

        // The values are never read; this animator only fills a 3000 ms pause between growing and
        // shrinking.
        ValueAnimator wait = ValueAnimator.ofFloat(0.0f, 1.0f);//赋值只是为了播动画
        wait.setDuration(3000); //等待

        AnimatorSet scaleDown = new AnimatorSet();
        ObjectAnimator alphaOut = ObjectAnimator.ofFloat(anim, "alpha", 1.0f, 0.0f);
        ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(anim, "scaleX", 1.0f, 0.0f);
        ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(anim, "scaleY", 1.0f, 0.0f);
        scaleDown.setInterpolator(new AccelerateInterpolator());
        scaleDown.setDuration(250);
        scaleDown.playTogether(alphaOut, scaleXOut, scaleYOut);

        emojiAnimator = new AnimatorSet();
        // The full run is 500 + 3000 + 250 = 3750 ms.
        emojiAnimator.playSequentially(scaleUp, wait, scaleDown);
        emojiAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (anim != null) {
                    anim.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Hides the view on cancel as well as on end, so an interrupted bubble does not
                // stay on screen half-scaled.
                super.onAnimationCancel(animation);
                if (anim != null) {
                    anim.setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (anim != null) {
                    anim.setVisibility(GONE);
                }
            }
        });
        emojiAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (emojiAnimator != null) {
            emojiAnimator.cancel();
            emojiAnimator = null;
        }
        if (changeEffect != null) {
            // Stops the transition effect when the view leaves the window.
            changeEffect.stopAnimation(true);
        }
        super.onDetachedFromWindow();
    }

    public void updateCharacter(final Bitmap bitmap, boolean transit) {
        // Lets this call's bitmap be applied even if an earlier call already swapped.
        changeExecuted.set(false);
        if (transit) {
            changeEffect.setVisibility(VISIBLE);
            changeEffect.setCallback(new SVGACallback() {
                @Override
                public void onPause() {
                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onFinished() {
                    // Hides the effect view once its single loop finishes.
                    changeEffect.setVisibility(GONE);
                }

                @Override
                public void onStep(int frame, double percentage) {
                    // The bitmap swaps at frame 8 of the effect. If frame 8 is stepped more than
                    // once, changeExecuted stops the swap from repeating.
                    if (frame == 8) {
                        updateBitmapInternal(bitmap);
                    }
                }
            });
            // The first transition parses the asset asynchronously and caches the result; later
            // transitions reuse it and start at once.
            if (changeVideoEntity == null) {
                SVGAParser parser = new SVGAParser(getContext());
                parser.parse("anim/live_change_body_effect.svga", new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(@NonNull SVGAVideoEntity myVideoItem) {
                        changeVideoEntity = myVideoItem;
                        changeEffect.setVideoItem(myVideoItem);
                        changeEffect.startAnimation();
                    }

                    @Override
                    public void onError() {
                        // If parsing fails, the new bitmap is still shown, just without the
                        // effect.
                        updateBitmapInternal(bitmap);
                    }
                });
            } else {
                changeEffect.setVideoItem(changeVideoEntity);
                changeEffect.startAnimation();
            }
        } else {
            updateBitmapInternal(bitmap);
        }
    }

    private void updateBitmapInternal(Bitmap bitmap) {
        // Returns without change once this call's bitmap has been applied.
        if (!changeExecuted.get()) {
            roleImage.setImageBitmap(bitmap);

            if (!hasSetMatrix.get()) {
                // 设置它的偏移量(一次就够)
                int moveRight = roleImage.getMeasuredWidth() - bitmap.getWidth();
                int moveDown = roleImage.getHeight() - bitmap.getHeight();

                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emojiView.getLayoutParams();
                layoutParams.topMargin = dp2px(40) + moveDown;
                layoutParams.leftMargin = dp2px(24);
                emojiView.setLayoutParams(layoutParams);

                // The offset is added to the view's current image matrix, which moves the bitmap
                // toward the bottom-right corner.
                Matrix start = roleImage.getImageMatrix();
                start.postTranslate(moveRight, moveDown);
                roleImage.setImageMatrix(start);
                roleImage.invalidate();
                hasSetMatrix.set(true);
            }
            changeExecuted.set(true);
        }
    }

    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
