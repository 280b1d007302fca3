/*
 * Centres its drawable on the middle of the font's ascent-to-descent band. getSize reports the
 * drawable's right bound as the width and, when given metrics, sets the line's ascent and descent
 * to hold a taller image around that middle. draw translates the canvas so the drawable's vertical
 * middle lands on the same point.
 */
package com.evneren.gugu.common.widget.text.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line instead of sitting on the baseline.
 */
public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Drawable drawable) {
        super(drawable);
        // getSize and draw both read the bounds, so a drawable with empty bounds gets its
        // intrinsic size.
        if (drawable.getBounds().isEmpty()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Rect rect = getDrawable().getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            // Measured from the baseline. Example: ascent -20 and descent 6 give fontHeight 26 and
            // centre -7, and an image 40 high then sets ascent -27 and descent 13.
            int centre = pfm.ascent + fontHeight / 2;
            // the line grows to hold an image taller than the font
            int half = Math.max(rect.height(), fontHeight) / 2;
            fm.ascent = fm.top = centre - half;
            fm.descent = fm.bottom = centre + half;
        }
        // Equals the image width when the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // y is the baseline and (descent + ascent) / 2 is the font middle relative to it; taking
        // off half the image height places the image's top so that its middle sits there.
        int transY = y + (fm.descent + fm.ascent) / 2 - drawable.getBounds().height() / 2;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
