/*
 * Circular colour swatch that sizes itself from padding, background size and an optional border.
 * It draws a filled circle in the chosen colour inside either a 1 px light-grey rim or, when a
 * border size above zero is set, a ring in the border colour of that width.
 */
package com.evneren.gugu.modules.creation.menu.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.Px;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class FontColorView extends View {

    /**
     * Set only by setBorderSize; true exactly when borderSize is positive.
     */
    private boolean hasBorder = false;
    private int borderSize = 3;
    private int filledColor = Color.BLACK;
    private int borderColor = Color.parseColor("#fc6970");
    
    private Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FontColorView(Context context) {
        this(context, null);
    }

    public FontColorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBorderSize(@Px int borderSize) {
        hasBorder = borderSize > 0;
        this.borderSize = borderSize;
        // requestLayout rather than invalidate, because the border changes the measured size.
        requestLayout();
    }

    public void setBorderColor(@ColorInt int color) {
        this.borderColor = color;
        invalidate();
    }

    public void setColor(@ColorInt int color){
        this.filledColor = color;
        invalidate();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no background the wanted size is just padding plus border. A 3 px border and no
        // padding asks for 6 x 6 before resolveSize applies the parent's constraints.
        int wantWidth = getPaddingLeft() + getPaddingRight();
        int wantHeight = getPaddingTop() + getPaddingBottom();
        if (getBackground() != null) {
            wantWidth += Math.max(ViewCompat.getMinimumWidth(this), getBackground().getIntrinsicWidth());
            wantHeight += Math.max(ViewCompat.getMinimumHeight(this), getBackground().getIntrinsicHeight());
        }
        if (hasBorder) {
            wantWidth += borderSize * 2;
            wantHeight += borderSize * 2;
        }
        setMeasuredDimension(resolveSize(wantWidth, widthMeasureSpec), resolveSize(wantHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cx = getMeasuredWidth() / 2;
        int cy = getMeasuredHeight() / 2;
        if (!hasBorder) {
            // The radius comes from the measured width alone. The fill drawn 1 px smaller leaves a
            // 1 px grey rim.
            int radius = getMeasuredWidth() / 2;
            colorPaint.setColor(Color.parseColor("#e2e2e2"));
            canvas.drawCircle(cx, cy, radius, colorPaint);

            colorPaint.setColor(filledColor);
            canvas.drawCircle(cx, cy, radius - 1, colorPaint);
        } else {
            int radius = getMeasuredWidth() / 2;
            colorPaint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius, colorPaint);
            // The inner radius leaves a ring borderSize wide. Width 40 with border 3 gives an
            // outer radius of 20 and an inner radius of 17.
            radius = (getMeasuredWidth() - borderSize * 2) /2;
            colorPaint.setColor(filledColor);
            canvas.drawCircle(cx, cy, radius, colorPaint);
        }
    }
}
