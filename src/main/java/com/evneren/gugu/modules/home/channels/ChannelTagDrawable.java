/*
 * Draws a short text tag inside a rounded outline, with the text and outline in one color. The
 * size is fixed once in the constructor from the measured text plus padding. The intrinsic size
 * getters return the current bounds, so if a layout later sets other bounds, the reported
 * intrinsic size changes too. draw rebuilds the outline from the bounds on every call.
 */
package com.evneren.gugu.modules.home.channels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * Channel TAG Drawable
 */

public class ChannelTagDrawable extends Drawable {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBoundRec = new RectF();
    private final TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Context mContext;
    /**
     * The corner radius in whole pixels, used for both the x and y radii.
     */
    private int mCornerRadio;
    private String mTagText;

    public ChannelTagDrawable(@NonNull final Context context, @NonNull final String tag) {
        mContext = context;
        mCornerRadio = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2);
        mTagText = tag;

        mBgPaint.setColor(Color.parseColor("#fc6970"));
        // With the stroke style only a 1px outline is drawn, and the inside is left unfilled.
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(1);

        mTextPaint.setTextSize(applyDimension(TypedValue.COMPLEX_UNIT_SP, 11));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#fc6970"));
        // Width is the measured text width and height is the ascent-to-descent span, both
        // truncated. For example, text 40.7px wide and 14.3px tall at density 2, with 8dp
        // horizontal and 4dp vertical padding, gives bounds of 40+32 by 14+16, which is 72x30.
        int width = (int) mTextPaint.measureText(tag);
        int height = (int) (mTextPaint.descent() - mTextPaint.ascent());
        int textPaddingVertical = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4);
        int textPaddingHorizontal = applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8);
        setBounds(0, 0, width + textPaddingHorizontal * 2, height + textPaddingVertical * 2);
    }

    @Override
    public void draw(@NonNull final Canvas canvas) {
        mBoundRec.set(getBounds());
        canvas.drawRoundRect(mBoundRec, mCornerRadio, mCornerRadio, mBgPaint);
        // With center alignment x is the middle of the text. The baseline sits the descent plus
        // 4dp above the bottom, which matches the vertical padding.
        canvas.drawText(mTagText, mBoundRec.width() / 2, mBoundRec.bottom - mTextPaint.descent() - applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4), mTextPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        // The alpha and the color filter only reach the outline paint. The text paint keeps its
        // own alpha and colors.
        mBgPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable final ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    private int applyDimension(int unit, int value) {
        // Converts a dp or sp value with the context's display metrics and truncates the result
        // toward zero.
        return (int) TypedValue.applyDimension(unit, value, mContext.getResources().getDisplayMetrics());
    }
}
