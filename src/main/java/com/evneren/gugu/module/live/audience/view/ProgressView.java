/*
 * Draws a horizontal progress bar: a half-transparent white track across the full width and a
 * yellow fill whose length is proportional to progress over max. Both lines use round caps and a
 * stroke as thick as the view. Each line is inset by half the height at both ends so the caps stay
 * inside the view.
 */
package com.evneren.gugu.module.live.audience.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class ProgressView extends View {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMaxProgress = 100;
    private int mProgress = 20;
    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * The value is cast to int and stored, and a redraw is requested only when it differs from the
     * current one.
     */
    public void setProgress(long progress) {
        if (progress != mProgress) {
            mProgress = (int) progress;
            invalidate();
        }
    }

    public void setMaxProgress(long maxProgress) {
        if (mMaxProgress != maxProgress) {
            mMaxProgress = (int) maxProgress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // background
        mPaint.setStrokeWidth(getMeasuredHeight());
        mPaint.setColor(Color.argb(128, 255, 255, 255));
        canvas.drawLine(getMeasuredHeight() / 2, getMeasuredHeight() / 2, getMeasuredWidth() - getMeasuredHeight() / 2, getMeasuredHeight() / 2,
                mPaint);

        mPaint.setColor(Color.parseColor("#f4c045"));

        // Float division keeps the fraction, so 20 of 100 gives 0.2 rather than 0.
        float progressRate = mProgress * 1.0f / (mMaxProgress * 1.0f);
        // For a 200x10 view at 20/100, width = (200 - 10) * 0.2 = 38, so the bar runs from 5 to 43.
        int width = (int) ((getMeasuredWidth() - getMeasuredHeight()) * progressRate);

        // Nothing is drawn when the width truncates to zero or below, for example progress 0, or
        // 190 * 0.004 = 0.76, which becomes 0.
        if (width > 0) {
            canvas.drawLine(getMeasuredHeight() / 2, getMeasuredHeight() / 2, getMeasuredHeight() / 2 + width, getMeasuredHeight() / 2, mPaint);
        }
    }
}
