/*
 * Draws a rounded track and a gradient progress fill, with a sparkle image riding the fill's end.
 * It can also show a "progress/max" label led by an honor icon. startAnim drives mProgress with a
 * ValueAnimator through setProgress, and each redraw checks whether the bar is full. The result is
 * reported through AnimCallback: onAnimNext when full, or onAnimFinish after stopping short of
 * max. setLevel and setProgressDValue must be called before drawing, because they only affect the
 * callback argument and the label.
 */
package com.evneren.gugu.module.movie_egg.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;

public class MovieEggDrawProgress extends View {
    private GradientDrawable progressDrawable;
    private GradientDrawable trackDrawable;
    private BitmapDrawable starDecorDrawable;
    private BitmapDrawable honorDecorDrawable;
    private Rect textBounds = new Rect();
    private TextPaint mTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    // 抽卡进度条认为设置为100分制
    private int mMaxProgress = 100;
    /**
     * Starting value shown before any setProgress or startAnim call.
     */
    private int mProgress = 20;

    private ValueAnimator animator;

    private int textSizePx = DisplayUtils.dp2px(10);
    /**
     * These offsets are raw pixels, not dp, unlike the text size above.
     */
    private int verticalOffset = 3;
    private int markOffset = 3;
    private int starOffset = 10;
    private int maxMarkOffset = 30;

    private boolean showText = true;

    private int level;

    public MovieEggDrawProgress(Context context) {
        this(context, null);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public MovieEggDrawProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieEggDrawProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextPaint.setColor(Color.parseColor("#333333"));
        mTextPaint.setTextSize(textSizePx);

        progressDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#ff95b9"), Color.parseColor("#d68be9")});

        trackDrawable = new GradientDrawable();
        trackDrawable.setColor(Color.parseColor("#e5e5e5"));
        trackDrawable.setStroke(1, Color.parseColor("#f2f2f2"));

        starDecorDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.pic_bling));

        honorDecorDrawable = new BitmapDrawable(getResources(),
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_honor_24));
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        // The content height is the honor icon's intrinsic height, and the width is whatever size
        // the spec offers.
        int mLayoutHeight = honorDecorDrawable.getIntrinsicHeight();

        // calculate final width and height
        final int w = mLayoutWidth + (getPaddingLeft() + getPaddingRight());
        final int h = mLayoutHeight + (getPaddingTop() + getPaddingBottom());

        final int widthSize = resolveSizeAndState(w, widthMeasureSpec, 0);
        final int heightSize = resolveSizeAndState(h, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * The long is truncated to int. The view only redraws when the value actually changes.
     */
    public void setProgress(long progress) {
        if (progress != mProgress) {
            mProgress = (int) progress;
            invalidate();
        }
    }

    /**
     * Added to both numbers of the label only. It never changes the bar's fill fraction.
     */
    private int progressDValue;

    public void setProgressDValue(int progressDValue) {
        this.progressDValue = progressDValue;
    }

    public void setMaxProgress(long maxProgress) {
        if (mMaxProgress != maxProgress) {
            mMaxProgress = (int) maxProgress;
            invalidate();
        }
    }

    private AnimCallback animCallback;

    public void setAnimCallback(AnimCallback callback) {
        this.animCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw track
        trackDrawable.setCornerRadius(getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        // The corner radius set just above is the full content height, more than half the bar's
        // height, so both ends come out fully rounded. The bar is inset vertically by
        // verticalOffset on each side.
        trackDrawable.setBounds(getPaddingLeft(), getPaddingTop() + verticalOffset,
                getMeasuredWidth() - getPaddingRight(), getMeasuredHeight() - getPaddingBottom() - verticalOffset);
        trackDrawable.draw(canvas);

        // draw progress
        float process = mProgress * 1.0f / (mMaxProgress * 1.0f) > 1 ? 1.0f : mProgress * 1.0f / (mMaxProgress * 1.0f);
        // The fraction is capped at 1. Example: 300px of content width, zero padding, progress 50
        // and max 100 give progressRight 150.
        int progressRight = getPaddingLeft() + (int) ((getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) * process);
        progressDrawable.setCornerRadius(getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        progressDrawable.setBounds(getPaddingLeft(), getPaddingTop() + verticalOffset,
                progressRight, getMeasuredHeight() - getPaddingBottom() - verticalOffset);
        progressDrawable.draw(canvas);

        // The sparkle ends starOffset pixels left of the fill's end and is vertically centred in
        // the view.
        int starLeft = progressRight - starDecorDrawable.getIntrinsicWidth() - starOffset;
        int starTop = (getMeasuredHeight() - starDecorDrawable.getIntrinsicHeight()) / 2;
        starDecorDrawable.setBounds(
                starLeft,
                starTop,
                starLeft + starDecorDrawable.getIntrinsicWidth(),
                starTop + starDecorDrawable.getIntrinsicHeight()
        );
        starDecorDrawable.draw(canvas);

        // This fires on every draw pass while the bar stays full. Each time, it stops the running
        // animator and reports the current level.
        if (process == 1 && animCallback != null) {
            if (animator != null) {
                animator.cancel();
            }
            animCallback.onAnimNext(level);
        }

        if (showText) {
            // Example: mProgress 20, max 100 and a progressDValue of 50 give "70/150".
            String textToShow = (mProgress + progressDValue) + "/" + (mMaxProgress + progressDValue);
            mTextPaint.getTextBounds(textToShow, 0, textToShow.length(), textBounds);
            // The label normally starts just right of the fill. The min keeps the icon, the text
            // and maxMarkOffset inside the track's width, so near the end the label stops moving.
            int textLeft = Math.min(progressRight + markOffset, trackDrawable.getBounds().width() - getPaddingRight() - honorDecorDrawable.getIntrinsicWidth() - textBounds.width() - maxMarkOffset);
            int textTop = getPaddingTop();
            honorDecorDrawable.setBounds(
                    textLeft,
                    textTop,
                    textLeft + honorDecorDrawable.getIntrinsicWidth(),
                    textTop + honorDecorDrawable.getIntrinsicHeight()
            );
            honorDecorDrawable.draw(canvas);
            // The text starts at the icon's right edge. Its baseline is offset by the text bounds'
            // centre, so the glyphs sit vertically centred in the view.
            canvas.drawText(textToShow,
                    honorDecorDrawable.getBounds().right,
                    getMeasuredHeight() * 0.5f - textBounds.exactCenterY(),
                    mTextPaint);
        }
    }

    public void startAnim(int finalProgress) {
        // The duration scales with the target fraction, capped at 1. Example: a target of 40 with
        // max 100 gives 1000ms, and a target at or above max gives the full 2500ms.
        float process = finalProgress * 1.0f / (mMaxProgress * 1.0f) > 1 ? 1.0f : finalProgress * 1.0f / (mMaxProgress * 1.0f);
        int d = (int) (2500 * process);
        if (animator != null) {
            animator.cancel();
        }
        // Animates from the current mProgress, so a new call continues from wherever the previous
        // animation stopped.
        animator = ValueAnimator.ofInt(mProgress, finalProgress);
        animator.setDuration(d);
        animator.addUpdateListener(animation -> {
            Integer n = (Integer) animation.getAnimatedValue();
            setProgress(n.intValue());
            // Below max, the animator cancels itself once it reaches the target and reports
            // onAnimFinish 500ms later. A target at or above max is handled instead by the
            // full-bar branch in onDraw.
            if (finalProgress < mMaxProgress) {
                if (finalProgress == n && animCallback != null) {
                    animation.cancel();
                    postDelayed(() -> animCallback.onAnimFinish(), 500);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animation so it does not keep updating a view that is no longer attached.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * onAnimNext receives the value given to setLevel.
     */
    public interface AnimCallback {
        void onAnimNext(int v);

        void onAnimFinish();
    }
}
