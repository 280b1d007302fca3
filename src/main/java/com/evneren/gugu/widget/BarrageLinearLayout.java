/*
 * Paints a translucent grey rounded rectangle over the layout's own background in onDraw, which
 * runs before the children draw, so the items appear on top of it.
 */
package com.evneren.gugu.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BarrageLinearLayout extends LinearLayout {
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#80bfbfbf"));
        paint.setStyle(Paint.Style.FILL);


        // Starts 15 pixels in from the left edge, leaving that strip unpainted; the corners use a
        // 15-pixel radius.
        RectF rectF = new RectF(15, 0, getWidth(), getHeight());

        canvas.drawRoundRect(rectF, 15f, 15f, paint);

    }

    public BarrageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarrageLinearLayout(Context context) {
        super(context);
    }
}
