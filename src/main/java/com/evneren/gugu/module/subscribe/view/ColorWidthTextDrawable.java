/*
 * Fills its bounds with a solid color and draws a white, centered, 16dp label "共 N 张", where N is
 * the page count given to the constructor. The label's center comes from the intrinsic width and
 * height set through the two setters, not from getBounds(), so callers must set them to the drawn
 * size.
 */
package com.evneren.gugu.module.subscribe.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextPaint;

import com.evneren.gugu.common.utils.ScreenUtil;

public class ColorWidthTextDrawable extends ColorDrawable {

    /**
     * Both sizes start at 0; until they are set, the label is drawn with its center at x 0 and
     * near the top edge.
     */
    private int mIntrinsicWidth;
    private int mIntrinsicHeight;
    private final String textString;
    private final TextPaint textPaint;

    public ColorWidthTextDrawable(int color, int pageCount) {
        super(color);
        textString = "共 " + pageCount + " 张";
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(ScreenUtil.dpToPx(16));
    }

    public void setIntrinsicWidth(int width) {
        // Invalidates only on a real change, so setting the same size again triggers no redraw.
        if (mIntrinsicWidth != width) {
            mIntrinsicWidth = width;
            invalidateSelf();
        }
    }

    public void setIntrinsicHeight(int height) {
        if (mIntrinsicHeight != height) {
            mIntrinsicHeight = height;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // draw text to the Canvas center
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textHeightWithDescent = fm.bottom - fm.top;
        // Centers the full font box vertically. With a height of 100, fm.top of -20 and fm.bottom
        // of 5, the box is 25 tall and the baseline is (100 + 25) / 2 - 5 = 57.5, so the text
        // spans 37.5 to 62.5 around the middle at 50.
        float baseline = (mIntrinsicHeight + textHeightWithDescent) / 2 - fm.bottom;
        // The width is halved with integer division, for example 101 / 2 = 50, and the CENTER
        // alignment set in the constructor centers the text on that x.
        canvas.drawText(textString, mIntrinsicWidth / 2, baseline, textPaint);
    }
}
