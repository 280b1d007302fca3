/*
 * TextView that sizes and draws itself to the text's tight glyph bounds instead of the font
 * metrics, dropping padding and the space around the glyphs. onMeasure and onDraw both recompute
 * those bounds from the current text with the view's own Paint, held in mPaint.
 */
package com.evneren.gugu.module.live.host.view.rank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 左右无边距的TextView
 */
public class NoPaddingTextView extends AppCompatTextView {
    // 文字边界
    private Rect mBounds = new Rect();
    private Paint mPaint;

    public NoPaddingTextView(Context context) {
        this(context, null);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoPaddingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = getPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        calculateTextParams();

        // Width is right minus left. Height is bottom minus top, and top is negative above the
        // baseline, so top -20 and bottom 5 give 25 pixels. The measured padding and the parent's
        // constraints are discarded.
        setMeasuredDimension(mBounds.right - mBounds.left, -mBounds.top + mBounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawText(canvas);
    }

    private String calculateTextParams() {
        String text = getText().toString();
        int textLength = text.length();
        mPaint.getTextBounds(text, 0, textLength, mBounds);

        // Empty text forces zero width.
        if (textLength == 0) {
            mBounds.right = mBounds.left;
        }

        return text;
    }

    private void drawText(Canvas canvas) {
        String msg = calculateTextParams();
        int start = mBounds.left;
        int bottom = mBounds.bottom;
        //将绘制原点的坐标移动到原来（0，0）的位置
        mBounds.offset(-mBounds.left, -mBounds.top);
        mPaint.setAntiAlias(true);
        mPaint.setColor(getCurrentTextColor());
        mPaint.setTextSize(getTextSize());

        canvas.drawText(msg, -start, mBounds.bottom - bottom, mPaint);
    }
}
