/*
 * Centres a drawable vertically in its text line. getSize sets the line's font metrics around the
 * drawable's height, and draw shifts the canvas so the drawable sits midway between the line's top
 * and bottom.
 */
package com.evneren.gugu.modules.shop_package;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line instead of on its baseline.
 */
public class ImageSpanCenter extends ImageSpan {

    public ImageSpanCenter(Drawable drawable) {
        super(drawable);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        android.graphics.Rect rect = drawable.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fontFm = paint.getFontMetricsInt();
            int fontHeight = fontFm.bottom - fontFm.top;
            int drHeight = rect.bottom - rect.top;
            // Offsets from the baseline: half the drawable height minus, or plus, a quarter of the
            // font height. A 40px drawable with a 32px font gives 12 and 28, so the line reserves
            // 28 above the baseline and 12 below, 40 in all.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;
            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }
        // rect.right is the drawable's width when its bounds start at x 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // save and restore keep the translation from affecting later drawing on this canvas.
        canvas.save();
        // Uses bounds.bottom as the drawable's height. With top 0, bottom 50 and a 40px drawable,
        // the shift is (50 - 0 - 40) / 2 + 0 = 5.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
