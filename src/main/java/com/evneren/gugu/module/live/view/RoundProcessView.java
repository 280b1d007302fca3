/*
 * Draws a ring-shaped progress indicator: a track arc with a progress arc on top of it, both
 * starting at the same angle and leaving a gap of excludeAngle degrees centred on the bottom.
 * Colours, stroke width, gap, progress and maximum come from XML attributes, and the setters
 * change progress, maximum and colours at runtime. onSizeChanged fits the arc box to the view, and
 * onDraw turns progress / maxProgress into a sweep angle.
 */
package com.evneren.gugu.module.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.gugu.R;

/**
 * 圆角进度View
 */
public class RoundProcessView extends View {
    private Paint trackPaint;
    private Paint progressPaint;
    private int trackColor = Color.GRAY;
    private int progressColor = Color.RED;
    /**
     * Stroke width in pixels, 9 unless set from XML; it is also the amount the drawing box is
     * inset.
     */
    private int progressWidth = 9;
    /**
     * Degrees left open in the ring, split evenly on both sides of the bottom point.
     */
    private int excludeAngle;
    private int progress;
    private int maxProgress;

    public RoundProcessView(Context context) {
        this(context, null);
    }

    public RoundProcessView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProcessView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundProcessView);
        trackColor = ta.getColor(R.styleable.RoundProcessView_trackColor, this.trackColor);
        progressColor = ta.getColor(R.styleable.RoundProcessView_progressColor, this.progressColor);
        // getDimensionPixelOffset truncates the XML dimension to whole pixels.
        progressWidth = ta.getDimensionPixelOffset(R.styleable.RoundProcessView_progressWidth, this.progressWidth);
        excludeAngle = ta.getInteger(R.styleable.RoundProcessView_excludeAngle, 0);
        progress = ta.getInteger(R.styleable.RoundProcessView_progress, 0);
        maxProgress = ta.getInteger(R.styleable.RoundProcessView_maxProgress, 100);
        ta.recycle();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Round caps extend each arc end by half the stroke width, so the visible gap is narrower
        // than excludeAngle alone.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(trackColor);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(progressWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);

        // The layout preview shows a ring at 70 of 100.
        if (isInEditMode()) {
            progress = 70;
            maxProgress = 100;
        }
    }

    /**
     * Each setter redraws only when the value actually changes; progress is not clamped to the
     * range 0 to maxProgress.
     */
    public void setProgress(int progress) {
        if (this.progress == progress) {
            return;
        }
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(int maxProgress) {
        if (this.maxProgress == maxProgress) {
            return;
        }
        this.maxProgress = maxProgress;
        invalidate();
    }

    public void setTrackColor(@ColorInt int trackColor) {
        if (this.trackColor == trackColor) {
            return;
        }
        this.trackColor = trackColor;
        trackPaint.setColor(trackColor);
        invalidate();
    }

    public void setProgressColor(@ColorInt int progressColor) {
        if (this.progressColor == progressColor) {
            return;
        }
        this.progressColor = progressColor;
        progressPaint.setColor(progressColor);
        invalidate();
    }

    private RectF rectF;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rectF == null) {
            rectF = new RectF();
        }
        rectF.set(0, 0, w, h);
        // Insets by half the stroke so the stroke, which is centred on the arc, stays inside the
        // view. A 9 px stroke on a 100×100 view gives a box from 4.5 to 95.5.
        rectF.inset(progressWidth / 2f, progressWidth / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 圆环所占角度 360 - excludeAngle
        // 圆环起始角度 90+excludeAngle / 2 = 0 角度右边水平线，顺时针增大

        super.onDraw(canvas);

        // With drawArc, 0 degrees is at 3 o'clock and angles grow clockwise, so 90 is the bottom.
        // excludeAngle 60 gives start 120 and sweep 300, leaving the gap from 60 to 120 centred on
        // the bottom. Integer division drops half a degree for odd values.
        int startAngle = 90 + excludeAngle / 2;
        int trackAngle = 360 - excludeAngle; // 自定义范围绘制，角度超过 360 后进度环会被闭合

        // 绘制背景
        canvas.drawArc(rectF, startAngle, trackAngle, false, trackPaint);

        // 绘制进度
        int progressAngle = (int) (trackAngle * (progress / (maxProgress * 1f)));

        // progressAngle is trackAngle scaled by progress / maxProgress and truncated: 70 of 100 on
        // a 300-degree track gives 210. It is drawn after the track, from the same start angle, so
        // it covers the track.
        canvas.drawArc(rectF, startAngle, progressAngle, false, progressPaint);
    }
}
