/*
 * Draws a pill-shaped background behind the view's text: a white 1dp rounded outline, then a
 * filled rounded shape inset inside it. The fill is red-pink when highlighted and half-transparent
 * black otherwise. Corner radii of half the height give fully rounded ends, and super.onDraw runs
 * last so the text sits on top.
 */
package com.evneren.gugu.module.movie.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;

public class MovieSceneSortView extends AppCompatTextView {
    private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * sizeRect mirrors the view bounds set in onSizeChanged, and tmpRect is reused on each draw
     * for the inset shapes.
     */
    private RectF sizeRect = new RectF();
    private RectF tmpRect = new RectF();
    private boolean isHighLight = false;

    public MovieSceneSortView(Context context) {
        super(context);
    }

    public MovieSceneSortView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieSceneSortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        sizeRect.set(0, 0, w, h);
    }

    /**
     * Redraws only when the state actually changes.
     */
    public void setHighLight(boolean highLight) {
        if (highLight != isHighLight) {
            isHighLight = highLight;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        colorPaint.setColor(Color.WHITE);
        colorPaint.setStyle(Paint.Style.STROKE);
        colorPaint.setStrokeWidth(dp2px(1));
        // A stroke is centred on its path, so insetting by half the 1dp width keeps the outline
        // inside the bounds; the radius shrinks by the same amount. At 40px height and density 2,
        // the stroke is 2px, the inset 1px and the radius 19.
        float r1 = getHeight() / 2F - dp2px(0.5F);
        tmpRect.set(sizeRect);
        tmpRect.inset(dp2px(0.5F), dp2px(0.5F));
        canvas.drawRoundRect(tmpRect, r1, r1, colorPaint);

        if (isHighLight) {
            colorPaint.setColor(Color.parseColor("#fc6970"));
        } else {
            colorPaint.setColor(Color.argb(128, 0,0,0));
        }
        colorPaint.setStyle(Paint.Style.FILL);
        // The fill is inset by the full stroke width so it starts where the outline ends; in the
        // same example the radius is 40 / 2 − 2 = 18.
        float r2 = getHeight() / 2F - dp2px(1);
        tmpRect.set(sizeRect);
        tmpRect.inset(dp2px(1), dp2px(1));
        canvas.drawRoundRect(tmpRect, r2, r2, colorPaint);
        super.onDraw(canvas);
    }

    /**
     * The cast truncates, so 0.5dp at density 1.5 gives 0.75 and then 0px, and on such screens the
     * outline is drawn with no inset.
     */
    private int dp2px(float dp) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
