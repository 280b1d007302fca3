/*
 * Draws a ruler of 51 tick marks labelled from 0 to 100, with a long mark on every fifth tick and
 * a label on every tenth. The intrinsic width of the btn_drag drawable is read at construction and
 * reserved out of the measured width before the marks are spaced. The height is measured to fit
 * one long mark, the padding and a 12sp label.
 */
package com.evneren.gugu.module.assessment.commenttask.comment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.evneren.gugu.R;

public class TickMarkView extends View {

    private Paint markPaint;
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private int markLongLength;
    private int markTextPadding;
    /**
     * Intrinsic width of the btn_drag drawable, or 0 if the drawable can't be loaded; subtracted
     * from the width in onDraw.
     */
    private int offset;

    public TickMarkView(Context context) {
        this(context, null);
    }

    public TickMarkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TickMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        textPaint.setTextSize(sp2px(12));
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextAlign(Paint.Align.CENTER);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.parseColor("#ffffff"));
        markPaint.setStrokeWidth(dp2px(1));

        markLongLength = dp2px(10);
        markTextPadding = dp2px(5);
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.btn_drag);
        if (drawable != null) {
            offset = drawable.getIntrinsicWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // The height covers the long mark, the gap and one 12sp line of text; the width is
        // whatever the parent's spec allows.
        int contentHeight = markLongLength + markTextPadding + sp2px(12);
        setMeasuredDimension(
                resolveSizeAndState(widthSize, widthMeasureSpec, 0),
                resolveSizeAndState(contentHeight, heightMeasureSpec, 0)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxValue = 50;
        // Integer division truncates the gap. For example, width 1080 and offset 60 give
        // spaceWidth 1020/50 = 20 and beginX (1080 - 1000)/2 = 40, which centers the 1000px ruler.
        int spaceWidth = (getMeasuredWidth() - offset) / maxValue;
        int beginX = (getMeasuredWidth() - maxValue * spaceWidth) / 2;
        for (int i = 0; i <= maxValue; i++) {
            int startX = i * spaceWidth + beginX;
            // Every fifth tick is long. Its label is i*2, drawn only when divisible by 20, so the
            // labels 0, 20 … 100 appear at i = 0, 10 … 50.
            if (i % 5 == 0) {
                canvas.drawLine(startX, 0, startX, markLongLength, markPaint);
                int textNum = i * 2;
                if (textNum % 20 == 0) {
                    canvas.drawText(String.valueOf(textNum), startX, markLongLength + markTextPadding + sp2px(12) / 2, textPaint);
                }
            } else {
                // All other ticks are half the long length.
                canvas.drawLine(startX, 0, startX, markLongLength / 2, markPaint);
            }
        }
    }

    private int dp2px(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    private int sp2px(float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources().getDisplayMetrics());
    }

}
