/*
 * Draws a 30-tick meter. First it draws thin vertical round-capped lines in translucent black,
 * then repaints the leading ticks in white in proportion to progress over max. The values come
 * from setProgress, which stores them and triggers a redraw, and onDraw derives the white tick
 * count from them.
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

public class MovieEggDetailProgress extends View {
    private static final String bgColor = "#33000000";
    private static final String pColor = "#ffffff";
    private Paint paint;
    private int progress;
    private int max;

    public MovieEggDetailProgress(Context context) {
        this(context, null);
    }

    public MovieEggDetailProgress(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MovieEggDetailProgress(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStrokeJoin(Paint.Join.ROUND); // set the join to round you want
        paint.setStrokeCap(Paint.Cap.ROUND);      // set the paint cap to round too
        paint.setStrokeWidth(DisplayUtils.dp2px(3));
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
        // Tick i sits at 4dp plus 6dp times i and is 19dp tall, so the last tick is at 178dp.
        for (int i = 0; i < 30; i++) {
            float x = DisplayUtils.dp2px(4) + DisplayUtils.dp2px(6) * i;
            canvas.drawLine(x, 0, x, DisplayUtils.dp2px(19), paint);
        }

        // Example: progress 7 and max 20 give 7/20 × 30 = 10.5, which truncates to 10 white ticks.
        // At least one tick is always white. With max 0 and a positive progress, the division is
        // infinite and the cast saturates, so the loop bound below caps it at 30.
        int count = (int) (progress * 1.0f / (max * 1.0f) * 30);
        if (count == 0) {
            count = 1;
        }
        paint.setColor(Color.parseColor(pColor));
        // The i < 30 guard caps any progress above max at the full meter.
        for (int i = 0; i < count && i < 30; i++) {
            float x = DisplayUtils.dp2px(4) + DisplayUtils.dp2px(6) * i;
            canvas.drawLine(x, 0, x, DisplayUtils.dp2px(19), paint);
        }
    }
}
