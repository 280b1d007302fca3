/*
 * Draws a horizontal pill-shaped progress bar: a full-width rounded background, a foreground whose
 * width follows progress / maxProgress, and the progress number centered on top. Colors and text
 * size come from XML attributes with hard-coded fallbacks, and the three paints are built once in
 * the constructor. setCurrent stores and clamps the values, then runs a ValueAnimator that moves
 * mRatio from 0.05 to 1 and invalidates on every frame, so onDraw redraws the foreground growing
 * toward its target. setCurrent must run before the first draw, because drawText measures
 * progressText.
 */
package com.evneren.gugu.modules.user.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;

public class CornerRadiusProgress extends View{

    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#eeeeee");
    private static final int DEFAULT_FOREGROUND_COLOR = Color.parseColor("#ffd92a");
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#222222");
    /**
     * Starting scale of the foreground width on each animation run: 5 / 100 = 0.05, so the bar
     * starts at 5% of its target length rather than empty.
     */
    private static final float DEFAULT_INITIAL_RATIO = 5.0f / 100;
    /**
     * Animation length in milliseconds, copied into the animator only when it is first created.
     */
    private static final long DEFAULT_TRANSITION_TIME = 1000;
    
    private int mBackgroundColor, mForegroundColor, mTextColor;
    private float mTextSize;
    private long mTransitionDuration = DEFAULT_TRANSITION_TIME;

    /**
     * Half the view height, refreshed in onDraw and used as both corner radii, which turns each
     * short end of the bar into a semicircle.
     */
    private int baseLineCenterY;
    /**
     * Animated factor from 0.05 to 1 that scales the foreground width; the animator's end value
     * leaves it at 1 once a run finishes.
     */
    private float mRatio = DEFAULT_INITIAL_RATIO;
    private String progressText;
    private int progress;
    private int maxProgress;
    private Paint mBackgroundPaint;
    private Paint mForegroundPaint;
    private Paint mTextPaint;
    private ValueAnimator mRatioAnimator;
    
    public CornerRadiusProgress(Context context) {
        this(context, null);
    }

    public CornerRadiusProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerRadiusProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerRadiusProgress, defStyleAttr, 0);
        mBackgroundColor = typedArray.getColor(R.styleable.CornerRadiusProgress_backgroundColor, DEFAULT_BACKGROUND_COLOR);
        mForegroundColor = typedArray.getColor(R.styleable.CornerRadiusProgress_foregroundColor, DEFAULT_FOREGROUND_COLOR);
        mTextColor = typedArray.getColor(R.styleable.CornerRadiusProgress_textColor, DEFAULT_TEXT_COLOR);
        // Falls back to 11sp converted to pixels with the current scaled density.
        mTextSize = typedArray.getDimension(R.styleable.CornerRadiusProgress_textSize, sp2px(11));
        typedArray.recycle();
        
        initializePaints();
    }


    private void initializePaints() {
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mBackgroundPaint.setColor(mBackgroundColor);
        
        mForegroundPaint = new Paint();
        mForegroundPaint.setAntiAlias(true);
        mForegroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mForegroundPaint.setColor(mForegroundColor);
        
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);
    }

    private float sp2px(float sp) {
        // scaledDensity includes the user's font-size setting, so the same sp value gives more
        // pixels when system text is enlarged.
        float scale = this.getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must be set before the two rounded-rect draws, which read it as their corner radius; the
        // draw order lays the foreground over the background and the text over both.
        baseLineCenterY = getHeight()/2;
        drawBackground(canvas);
        drawForeground(canvas);
        drawText(canvas);
    }

    /**
     * 绘制文本
     * @param canvas
     */
    private void drawText(Canvas canvas) {
        RectF oval2 = new RectF();
        oval2.left = 0; 
        oval2.right = oval2.left + getWidth(); 
        oval2.top = 0;
        oval2.bottom = oval2.top + getHeight();
        
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(progressText, 0, progressText.length(), bounds);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt(); 
        // Centers the font's top-to-bottom box vertically: with height 40, top -12 and bottom 3,
        // (40 - 3 - 12) / 2 = 12, and subtracting top gives baseline 24.
        int baseline = (getHeight() - fontMetrics.bottom + fontMetrics.top) /2 - fontMetrics.top;
        // The paint aligns text to CENTER, so the x passed here is the horizontal middle of the
        // view.
        canvas.drawText(progressText,oval2.centerX(), baseline, mTextPaint);
    }
    
    /**
     * 绘制前景
     * @param canvas
     */
    private void drawForeground(Canvas canvas) {
        RectF oval1 = new RectF();    
        oval1.left = 0;
        if (maxProgress > 0) {
            // 判断 maxProgress 避免除以 0
            oval1.right = (oval1.left + progress * getWidth() / maxProgress) * mRatio;
        } else {
            // A zero-width rect draws nothing visible, so a non-positive maximum shows only the
            // background.
            oval1.right = oval1.left;
        }
        oval1.top = 0;
        oval1.bottom = getHeight();
        canvas.drawRoundRect(oval1, baseLineCenterY, baseLineCenterY, mForegroundPaint);
    }
    
    /**
     * 绘制背景
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        RectF oval2 = new RectF(); 
        oval2.left = 0; 
        oval2.right = oval2.left + getWidth(); 
        oval2.top = 0; 
        oval2.bottom = oval2.top + getHeight();
        
        canvas.drawRoundRect(oval2, baseLineCenterY, baseLineCenterY, mBackgroundPaint);
    }

    /**
     * 设置进度值
     * @param progress 进度
     * @param maxProgress 最大进度
     */
    public void setCurrent(int progress, int maxProgress) {
        // The label shows the raw argument while the bar uses the clamped value: progress 150 with
        // max 100 reads 150 but fills the full width.
        progressText = String.valueOf(progress);
        this.maxProgress = maxProgress;
        if(progress < 0){
            this.progress = 0;
        }else if (progress > maxProgress){
            this.progress = maxProgress;
        }else {
            this.progress = progress;
        }

        if (progress < 0){
            throw new IllegalArgumentException("current value not allowed for negative numbers");
        }
        
        // Created lazily on the first call and reused afterwards; its duration is fixed at
        // creation.
        if (mRatioAnimator == null) {
            mRatioAnimator = new ValueAnimator();
            mRatioAnimator.setDuration(mTransitionDuration);
        }

        // Cancelling first makes every update restart the grow-in from 0.05 instead of continuing
        // a running animation.
        mRatioAnimator.cancel();
        mRatioAnimator.setFloatValues(DEFAULT_INITIAL_RATIO, 1);
        mRatioAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the new ratio and invalidates, which makes onDraw recompute
                // the foreground width.
                mRatio = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        mRatioAnimator.start();
    }

}
