/*
 * Draws a 10-tick meter, first in a muted grey-blue, then repaints the leading ticks lighter in
 * proportion to progress over max. setProgress stores both values and triggers the redraw that
 * recomputes the lit count.
 */
package com.evneren.gugu.module.movie_egg.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.evneren.lib.core.app.DisplayUtils;

public class MovieEggMyProgress extends View {
    private static final String bgColor = "#686D8D";
    private static final String pColor = "#A3B1F9";
    private Paint paint = new Paint();
    private int progress;
    private int max;

    public MovieEggMyProgress(Context context) {
        this(context, null);
    }

    public MovieEggMyProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieEggMyProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(DisplayUtils.dp2px(2));
    }

    public void setProgress(int progress, int max) {
        this.max = max;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor(bgColor));
        // Tick i sits at 2dp plus 4dp times i and is 7dp tall, with a 2dp stroke.
        for (int i = 0; i < 10; i++) {
            float x = DisplayUtils.dp2px(2) + DisplayUtils.dp2px(4) * i;
            canvas.drawLine(x, 0, x, DisplayUtils.dp2px(7), paint);
        }

        // Example: progress 3 and max 8 give 3/8 × 10 = 3.75, which truncates to 3 lit ticks. A
        // zero result is raised to 1, so one tick is always lit. The i < 10 guard below caps
        // values beyond max.
        int count = (int) (progress * 1.0f / (max * 1.0f) * 10);
        if (count == 0) {
            count = 1;
        }
        paint.setColor(Color.parseColor(pColor));
        for (int i = 0; i < count && i < 10; i++) {
            float x = DisplayUtils.dp2px(2) + DisplayUtils.dp2px(4) * i;
            canvas.drawLine(x, 0, x, DisplayUtils.dp2px(7), paint);
        }
    }
}
