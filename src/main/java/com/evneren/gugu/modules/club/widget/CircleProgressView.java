/*
 * Custom view that draws a grey full ring and, over it, a red arc whose sweep follows an int
 * progress kept between 0 and MAX. Each setter clamps the value and requests a redraw; onDraw fits
 * the ring to the padded view on every pass.
 */
package com.evneren.gugu.modules.club.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class CircleProgressView extends View {
    private static final int MAX = 100;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3dp in pixels, e.g. 6px at density 2; both paints share it.
        float strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.parseColor("#e5e5e5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        // Only the progress arc gets round ends; the background ring is closed and needs none.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#fc6970"));
    }

    public void setProgress(int progress) {
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    /**
     * Same as setProgress, for callers off the main thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        // postInvalidate queues the redraw on the UI thread, so it can be called from a worker
        // thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width to keep
        // the outer edge inside the padding.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // Angle 0 is three o'clock, so -90 starts at the top; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, progressPaint);
    }
}
