/*
 * Draws a drawable resource with a text label on top of it, both turned 315 degrees about the
 * view's centre. Each setter stores its value and triggers a redraw. Nothing is drawn until a
 * non-zero resource id is set, and the drawable is loaded again on each draw.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * 标签图标
 */
public class MaterialTag extends View {
    private Paint bgPaint;//背景颜色
    private Paint textPaint; //文本颜色
    private int textColor = Color.parseColor("#ffffff");
    /**
     * The default size is 10sp converted to pixels with the scaled density. Field initializers run
     * after View's constructor, so getResources() is already available here.
     */
    private float textSize = sp2px(10f);
    private String text;//文本
    private Rect rect;
    private int drawableRes;

    public MaterialTag(Context context) {
        this(context, null);
    }

    public MaterialTag(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialTag(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        //背景
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        //文本
        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);

        rect = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(drawableRes == 0) return;
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if(drawable == null) return;
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        // dp2px adds 0.5 before the int cast, so it rounds: 1dp is 2.5 at density 2 and becomes 2,
        // and 3.5 at density 3 and becomes 3.
        int offset1 = (int) dp2px(1f);
        // The drawable is centred horizontally and sits just above the centre line, with its
        // bottom offset1 below centerY.
        rect.top = centerY - drawable.getIntrinsicHeight() + offset1;
        rect.left = centerX - drawable.getIntrinsicWidth() / 2;
        rect.right = rect.left + drawable.getIntrinsicWidth();
        rect.bottom = rect.top + drawable.getIntrinsicHeight();
        drawable.setBounds(rect);
        // The rotation is about the view centre and applies to both the drawable and the text
        // drawn after it.
        canvas.rotate(315f, centerX, centerY);
        drawable.draw(canvas);
        // The text is centred horizontally by its CENTER alignment, and its baseline is placed 3dp
        // below the drawable's centre.
        canvas.drawText(text, rect.centerX(), rect.centerY() + dp2px(3f), textPaint);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    /**
     * The value goes to Paint.setTextSize unchanged, so it is used as pixels, while the default in
     * the field is converted from sp.
     */
    public void setTextSize(float sp) {
        this.textSize = sp;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setDrawableRes(int drawableRes) {
        this.drawableRes = drawableRes;
        invalidate();
    }

    private float dp2px(float dp) {
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    private float sp2px(float spVal) {
        return spVal * getResources().getDisplayMetrics().scaledDensity;
    }
}
