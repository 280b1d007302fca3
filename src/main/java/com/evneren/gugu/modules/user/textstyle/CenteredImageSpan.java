/*
 * Draws an image span centred on the middle of the text line rather than on its baseline, then
 * moves it down by a fixed pixel offset.
 */
package com.evneren.gugu.modules.user.textstyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span drawn centred on the text line (设置image跟水平中线对齐), moved down by offset
 * pixels.
 */
public class CenteredImageSpan extends ImageSpan {

    private final int offset;

    public CenteredImageSpan(Context context, int resourceId, int offset) {
        super(context, resourceId);
        this.offset = offset;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // ascent is negative, so y plus half of descent plus ascent is the line's middle; for
        // example, y 100, ascent -20 and descent 6 give 93.
        int lineCenter = y + (fm.descent + fm.ascent) / 2;
        int transY = lineCenter - drawable.getBounds().height() / 2 + offset;
        // save and restore keep the translate from shifting whatever is drawn after the span.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
