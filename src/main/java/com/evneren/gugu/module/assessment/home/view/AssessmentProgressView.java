/*
 * A rounded progress bar drawn by hand: a full-width background track plus a filled part whose
 * width is current/max of the view's width. setProgress stores and clamps the values, then asks
 * for a redraw.
 */
package com.evneren.gugu.module.assessment.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class AssessmentProgressView extends View {
    private RectF rect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int current = 0;
    private int max = 100;

    public AssessmentProgressView(Context context) {
        this(context, null);
    }

    public AssessmentProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AssessmentProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            // Gives the layout editor preview an empty bar.
            setProgress(0, 100);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only padding counts as content, so with wrap_content the bar shrinks to its padding. Its
        // real size must come from the layout.
        final int desiredWidth = getPaddingLeft() + getPaddingRight();
        final int desiredHeight = getPaddingTop() + getPaddingBottom();

        final int w = resolveSizeAndState(desiredWidth, widthMeasureSpec, 0);
        final int h = resolveSizeAndState(desiredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(w, h);
    }

    /**
     * current is clamped into 0..max, so (-3, 25) gives 0 and (30, 25) gives 25. max is stored as
     * given.
     */
    public void setProgress(int current, int max) {
        this.max = max;
        if (current < 0) {
            this.current = 0;
        } else if (current > max) {
            this.current = max;
        } else {
            this.current = current;

        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        rect.set(0, 0, getMeasuredWidth(), getMeasuredHeight());

        // Using half the height as the corner radius makes both ends fully round.
        int radius = (int) (rect.height() / 2f);
        paint.setColor(Color.parseColor("#ffece3"));
        canvas.drawRoundRect(rect, radius, radius, paint);

        // Filled part is at least as wide as it is tall, so a started bar shows a full rounded cap
        float c = current * 1f / (max * 1f) * getMeasuredWidth();
        // Example: 5 of 25 on a 200x10 view gives 0.2 * 200 = 40px, while 1 of 100 gives 2px,
        // which is raised to 10px.
        c = Math.max(c, current > 0 ? rect.height() : 0);
        rect.set(0, 0, c, getMeasuredHeight());
        paint.setColor(Color.parseColor("#fcc641"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
