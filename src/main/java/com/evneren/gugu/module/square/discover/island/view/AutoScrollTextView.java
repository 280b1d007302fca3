/*
 * Shows a column of five text lines that cycles through a list of strings: each step shifts every
 * line's text down one slot, drops the bottom one, writes the next list item into the top line and
 * animates each line in from the position, alpha and scale of the slot above. setTextList resets
 * state and calls init, which fills the lines and waits for the next layout to build the
 * animations from measured heights. A handler message runs one step; the end of the top line's
 * animation posts the next one 2 s later, so each step is a 0.5 s animation plus a 2 s pause. With
 * fewer than five strings the lines are shown without scrolling.
 */
package com.evneren.gugu.module.square.discover.island.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evneren.gugu.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class AutoScrollTextView extends LinearLayout {
    private static final int          ACTION_REPEAT = 10;
    /**
     * Index 0 is the top, newest line; the five slots must match the five layout ids and the
     * five-entry arrays below.
     */
    private              TextView[]   mScrollTexts  = new TextView[5];

    /**
     * Start offset and start/end alpha and scale for one line's step animation; offsetX is never
     * assigned, so it stays 0 and lines only move vertically.
     */
    private class ScrollAnimInfo {
        public int   offsetX;
        public int   offsetY;
        public float fromAlpha;
        public float fromScale;
        public float toAlpha;
        public float toScale;
    }

    private AnimHandler     mHandler;
    private ScrollAnimInfo[]  mAnimInfos  = new ScrollAnimInfo[5];
    private AnimationSet[]  mAnims      = new AnimationSet[5];
    private ObjectAnimator[] mScaleAnimX = new ObjectAnimator[5];
    private ObjectAnimator[] mScaleAnimY = new ObjectAnimator[5];

    private       List<String> mTextList;
    /**
     * Slot i rests at ALPHA_ARRAY[i] and SCALE_ARRAY[i]; each scale is that slot's size over 15
     * dp, e.g. 13/15 = 0.8666667 and 10/15 = 0.6666667.
     */
    private final float[]      ALPHA_ARRAY = {1.0f, 0.6f, 0.4f, 0.2f, 0.1f};
    private final int[]        SIZE_ARRAY  = {dp2px(15), dp2px(13), dp2px(12), dp2px(11), dp2px(10)};
    private final float[]      SCALE_ARRAY = {1.0f, 0.8666667f, 0.8f, 0.73333335f, 0.6666667f};
    /**
     * Index in mTextList of the string the next step writes into the top line.
     */
    private       int          corsur      = 0;
    /**
     * True once animations exist for the current list; setTextList clears it so the next layout
     * pass rebuilds them.
     */
    private       boolean      isInited;
    private       boolean      shouldScroll      = true;

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScrollTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(context, R.layout.view_scroll_text, this);
    }

    private void init() {
        if (mHandler == null) {
            mHandler = new AnimHandler(this);
        }

        mScrollTexts[0] = findViewById(R.id.tv_line_1);
        mScrollTexts[1] = findViewById(R.id.tv_line_2);
        mScrollTexts[2] = findViewById(R.id.tv_line_3);
        mScrollTexts[3] = findViewById(R.id.tv_line_4);
        mScrollTexts[4] = findViewById(R.id.tv_line_5);
        corsur = Math.min(mTextList.size(), mScrollTexts.length);
        shouldScroll = true;
        if (corsur < mScrollTexts.length) {
            shouldScroll = false;
        }
        for (int i = 0; i < corsur; i++) {
            mScrollTexts[i].setText(mTextList.get(i));
        }
        // Wraps the next index: with seven strings it stays 5 so the first step shows item 5, but
        // with exactly five it becomes 0.
        if (corsur >= mTextList.size()) {
            corsur = 0;
        }

        // Every line gets the 15 dp size; smaller lower lines come only from the scale animators.
        for (int i = 0; i < mScrollTexts.length; i++) {
            mScrollTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_ARRAY[0]);
        }

        // Animations depend on the measured line heights, so they are built after layout
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed before doing anything, so each init call builds the animations on one
                // layout pass only.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!isInited) {
                    for (int i = 0; i < mAnimInfos.length; i++) {
                        mAnimInfos[i] = new ScrollAnimInfo();
                        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) mScrollTexts[i].getLayoutParams();
                        if (i == 0) {
                            // The top line slides down from above by its own height plus 14 dp and
                            // stays fully opaque at scale 1.
                            mAnimInfos[0].offsetY = dp2px(14) + mScrollTexts[0].getHeight();
                            mAnimInfos[0].fromAlpha = ALPHA_ARRAY[0];
                            mAnimInfos[0].toAlpha = ALPHA_ARRAY[0];
                            mAnimInfos[0].fromScale = 1f;
                            mAnimInfos[0].toScale = 1f;
                        } else {
                            // Line i starts one line higher (its top margin plus the height of
                            // line i-1), carrying that slot's alpha and scale, and settles into
                            // its own.
                            mAnimInfos[i].offsetY = layoutParams.topMargin + mScrollTexts[i - 1].getHeight();
                            mAnimInfos[i].fromAlpha = ALPHA_ARRAY[i - 1];
                            mAnimInfos[i].toAlpha = ALPHA_ARRAY[i];
                            mAnimInfos[i].fromScale = SCALE_ARRAY[i - 1];
                            mAnimInfos[i].toScale = SCALE_ARRAY[i];
                        }
                    }

                    for (int i = 0; i < mAnims.length; i++) {
                        mAnims[i] = new AnimationSet(true);
                        // Scale uses property animators, whose final scaleX/scaleY stay on the
                        // view, while alpha and translate are view animations that need
                        // fill-before and fill-after to hold their first and last frames; all run
                        // 500 ms.
                        mScaleAnimX[i] = ObjectAnimator.ofFloat(mScrollTexts[i], "scaleX", mAnimInfos[i].fromScale, mAnimInfos[i].toScale);
                        mScaleAnimY[i] = ObjectAnimator.ofFloat(mScrollTexts[i], "scaleY", mAnimInfos[i].fromScale, mAnimInfos[i].toScale);
                        AlphaAnimation alphaAnim = new AlphaAnimation(mAnimInfos[i].fromAlpha, mAnimInfos[i].toAlpha);
                        TranslateAnimation translateAnim = new TranslateAnimation(-mAnimInfos[i].offsetX, 0, -mAnimInfos[i].offsetY, 0);

                        mScaleAnimX[i].setDuration(500);
                        mScaleAnimY[i].setDuration(500);

                        mAnims[i].addAnimation(alphaAnim);
                        mAnims[i].addAnimation(translateAnim);

                        mAnims[i].setFillAfter(true);
                        mAnims[i].setFillBefore(true);
                        mAnims[i].setDuration(500);
                    }

                    // Only the top line drives the loop: when its 500 ms animation ends, the next
                    // step is posted 2000 ms later.
                    mAnims[0].setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mHandler.sendEmptyMessageDelayed(ACTION_REPEAT, 2000);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Starts the first step right after the build when there are enough strings to
                    // scroll.
                    if (shouldScroll) {
                        mHandler.sendEmptyMessage(ACTION_REPEAT);
                    }

                    isInited = true;
                }
            }
        });
    }

    private void showNext() {
        // Walks bottom-up so each line copies the text above it before that line is overwritten;
        // the bottom line's old text falls off.
        for (int i = mScrollTexts.length - 1; i >= 0; i--) {
            if (i == 0) {
                mScrollTexts[i].setText(mTextList.get(corsur));
            } else {
                mScrollTexts[i].setText(mScrollTexts[i - 1].getText());
            }
        }
        // Advances with wrap-around; with seven strings the sequence runs 5, 6, 0, 1 and so on.
        if (corsur < mTextList.size() - 1) {
            corsur++;
        } else {
            corsur = 0;
        }

        startAnim();
    }

    private void startAnim() {
        for (int i = 0; i < mScrollTexts.length; i++) {
            mScrollTexts[i].startAnimation(mAnims[i]);
            mScaleAnimX[i].start();
            mScaleAnimY[i].start();
        }
    }

    public void setTextList(List<String> textList) {
        // Cancels any pending step so the old cycle stops before init starts the new one.
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_REPEAT);
        }
        isInited = false;
        mTextList = textList;
        init();
    }

    /**
     * Converts dp to pixels at the current display density, truncating; 15 dp at density 2.0 gives
     * 30 px.
     */
    protected int dp2px(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (TextView scrollText : mScrollTexts) {
            if (scrollText != null) {
                scrollText.clearAnimation();
            }
        }
        // Stops the loop on detach; init creates a new handler the next time setTextList is
        // called.
        if (mHandler != null) {
            mHandler.removeMessages(ACTION_REPEAT);
            mHandler = null;
        }
    }

    private static class AnimHandler extends Handler {
        /**
         * Holds the view weakly so queued step messages do not keep it strongly reachable.
         */
        private WeakReference<AutoScrollTextView> reference;

        public AnimHandler(AutoScrollTextView autoScrollTextView) {
            this.reference = new WeakReference<>(autoScrollTextView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each ACTION_REPEAT message advances the ticker by exactly one step.
            if (msg.what == ACTION_REPEAT) {
                reference.get().showNext();
            }
        }
    }
}
