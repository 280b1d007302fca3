/*
 * A text view that draws a filled bar across its full width at its vertical centre, over the text.
 * The bar's colour and thickness come from the MidLineTextView attributes and can later be changed
 * with setLineColor and setLineHeight.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evneren.gugu.R;

public class MidLineTextView extends AppCompatTextView {

    private Paint mLinePaint;
    private int mLineColor;
    private int lineHeight = 4;
    private RectF lineRect = new RectF();

    public MidLineTextView(Context context) {
        this(context, null);
    }

    public MidLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MidLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MidLineTextView);
        mLineColor = array.getColor(R.styleable.MidLineTextView_line_color, Color.parseColor("#fc9076"));
        // When the attributes are missing, the colour is parsed from a hex string and the
        // thickness defaults to 4 pixels.
        lineHeight = array.getDimensionPixelOffset(R.styleable.MidLineTextView_line_strokeWidth, 4);
        array.recycle();
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(mLineColor);
    }

    @Override
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineColor(@ColorInt int lineColor) {
        this.mLineColor = lineColor;
        mLinePaint.setColor(lineColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn after super.onDraw, so it covers the text. getHeight() / 2 is integer
        // division, so for a height of 41 and a thickness of 4, y is 20 and the bar spans 18 to
        // 22.
        super.onDraw(canvas);
        float y = (float) (getHeight() / 2);
        lineRect.left = 0;
        lineRect.right = getMeasuredWidth();
        lineRect.top = y - lineHeight / 2.0f;
        lineRect.bottom = y + lineHeight / 2.0f;
        canvas.drawRect(lineRect, mLinePaint);
    }
}
