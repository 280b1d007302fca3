/*
 * Draws a rounded progress bar as a Drawable: a full-size rounded background, with a filled bar
 * inset by storeSize on every side whose width scales with progress. Colours, corner radius, inset
 * and progress can each be changed through setters, and every setter requests a redraw. The
 * drawable's own alpha is combined with the alpha in each colour when painting.
 */
package com.evneren.gugu.module.movie.read.cover;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Px;

import com.evneren.gugu.R;
import com.evneren.lib.core.app.DisplayUtils;
import com.evneren.lib.core.app.ResourcesUtils;

public class ProgressDrawable extends Drawable {
    private Paint paint = new Paint(Paint.LINEAR_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Rect bounds = new Rect();
    private RectF drawRectF = new RectF();

    /**
     * Expected to stay between 0 and 1; the value is used as given, without clamping.
     */
    @FloatRange(from = 0f, to = 1f)
    private float progress = 0f;

    @ColorInt
    private int bgColor = ResourcesUtils.getColor(R.color.color_f4f4f4);
    @ColorInt
    private int progressColor = ResourcesUtils.getColor(R.color.color_fe676c);
    @Px
    private int corner = DisplayUtils.dp2px(6.5f);
    @Px
    private int storeSize = DisplayUtils.dp2px(1.5f);

    /**
     * The drawable-level alpha, from 0 to 255, applied on top of each colour's own alpha in draw.
     */
    private int alpha = 255;

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Only the size of the bounds is used; draw always starts at the canvas origin.
        this.bounds.set(bounds);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        drawRectF.set(0, 0, bounds.width(), bounds.height());
        paint.setColor(bgColor);
        // Scales the colour's alpha by the drawable's alpha: a colour alpha of 255 with a drawable
        // alpha of 128 paints at 128.
        paint.setAlpha((bgColor >>> 24) * alpha / 255);
        canvas.drawRoundRect(drawRectF, corner, corner, paint);

        // Example: with width 200, inset 3 and progress 0.5, the bar spans from 3 to 3 + 194 × 0.5
        // = 100.
        drawRectF.set(storeSize, storeSize,
                storeSize + (bounds.width() - storeSize * 2) * progress,
                bounds.height() - storeSize);
        paint.setColor(progressColor);
        paint.setAlpha((progressColor >>> 24) * alpha / 255);
        // Shrinking the radius by the inset keeps the inner bar's corners concentric with the
        // background's.
        canvas.drawRoundRect(drawRectF, corner - storeSize, corner - storeSize, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setColor(@ColorInt int bgColor, @ColorInt int progressColor) {
        this.bgColor = bgColor;
        this.progressColor = progressColor;
        invalidateSelf();
    }

    public void setCorner(@Px int corner) {
        this.corner = corner;
        invalidateSelf();
    }

    public void setStoreSize(@Px int storeSize) {
        this.storeSize = storeSize;
        invalidateSelf();
    }

    public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
        this.progress = progress;
        invalidateSelf();
    }
}
