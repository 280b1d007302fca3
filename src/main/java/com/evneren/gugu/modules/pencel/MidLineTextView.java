package com.evneren.gugu.modules.pencel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.evneren.gugu.R;

/**
 * A TextView that draws a solid horizontal line through its vertical middle, across the full
 * measured width, after the text is drawn. Colour and thickness come from the MidLineTextView
 * styleable attributes or from the setters.
 */
public class MidLineTextView extends AppCompatTextView {
    private int mLineColor;
    private Paint mLinePaint;
    private int lineHeight = 4;

    public MidLineTextView(Context context) {
        this(context, null);
    }

    public MidLineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MidLineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MidLineTextView);
        // 0: 线条颜色，1: 线条高度
        mLineColor = typedArray.getColor(0, Color.parseColor("#fc9076"));
        // Default thickness is 4 pixels when the attribute is absent.
        lineHeight = typedArray.getDimensionPixelOffset(1, 4);
        typedArray.recycle();
        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setColor(mLineColor);
    }

    @Override
    public void setLineHeight(int lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineColor(@ColorInt int color) {
        this.mLineColor = color;
        mLinePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division: a 25 px tall view puts the line at y = 12.
        float lineY = getHeight() / 2;
        mLinePaint.setStrokeWidth(lineHeight);
        canvas.drawLine(0f, lineY, getMeasuredWidth(), lineY, mLinePaint);
    }
}
