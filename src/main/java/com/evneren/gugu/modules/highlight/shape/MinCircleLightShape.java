/*
 * Paints a soft-edged filled circle onto the given bitmap, centred on the target view's rect. When
 * a HighLight was supplied, it also copies that rect into the HighLight's highlight-line rect.
 * resetRectF4Shape adjusts the target rect by the given margins.
 */
package com.evneren.gugu.modules.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * 高亮圆形，取矩形短边为直径
 */
public class MinCircleLightShape extends BaseLightShape{
    /**
     * Blur radius for the circle's edge; it is 15 unless the three-argument constructor sets it.
     * SOLID blur keeps the inside opaque and adds a fuzzy halo outside.
     */
    private float blurMaskFilterRadius;
    private HighLight mHighLight;

    public MinCircleLightShape() {
        blurMaskFilterRadius = 15.0F;
    }

    public MinCircleLightShape(HighLight highLight) {
        mHighLight = highLight;
        blurMaskFilterRadius = 15.0F;
    }

    public MinCircleLightShape(HighLight highLight, float blurMaskFilterRadius) {
        this.mHighLight = highLight;
        this.blurMaskFilterRadius = blurMaskFilterRadius;
    }

    /**
     * Empty hook that drawShape calls with the target rect after the circle is painted; subclasses
     * can override it.
     */
    protected void highLightRectF(RectF rectF) {

    }

    @Override
    protected void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
        Canvas canvas = new Canvas(bitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setDither(true);
        p.setAntiAlias(true);
        p.setMaskFilter(new BlurMaskFilter(blurMaskFilterRadius, BlurMaskFilter.Blur.SOLID));
        RectF rectF = viewPosInfo.rectF;
        float centerX = rectF.left + rectF.width() / 2;
        float centerY = rectF.top + rectF.height() / 2;
        // For a 200x80 rect at (0,0), the circle has its centre at (100,40) and a radius of 40.
        canvas.drawCircle(centerX, centerY, Math.min(rectF.width(), rectF.height()) / 2, p);
        highLightRectF(rectF);
        // Only the constructors that take a HighLight set mHighLight, so the no-argument form
        // skips this copy.
        if (mHighLight != null) {
            mHighLight.getHighLineRectF().left = viewPosInfo.rectF.left;
            mHighLight.getHighLineRectF().right = viewPosInfo.rectF.right;
            mHighLight.getHighLineRectF().top = viewPosInfo.rectF.top;
            mHighLight.getHighLineRectF().bottom = viewPosInfo.rectF.bottom;
        }

    }

    @Override
    protected void resetRectF4Shape(RectF viewPosInfoRectF, float widthMargin, float heightMargin) {
        // Positive margins shrink every side and negative ones grow it. For example, (0,0,100,100)
        // with margins 10 and 5 becomes (10,5,90,95).
        viewPosInfoRectF.inset(widthMargin, heightMargin);
    }
}
