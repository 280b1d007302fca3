/*
 * Paints a rounded-rectangle highlight over the target rect onto the overlay bitmap. The edge gets
 * a solid blur of 15 unless blurMaskFilterRadius is 0. The corner radius comes from
 * rectAndRadiusOffset, a hook that here returns the current radius unchanged.
 */
package com.evneren.gugu.modules.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * 矩形的高亮区域
 */

public class RectLightShape extends BaseLightShape {
    private int radius = 6;
    private float blurMaskFilterRadius = 15;
    private HighLight highLight;

    protected int rectAndRadiusOffset(RectF rectF, int radius) {
        return radius;
    }

    @Override
    protected void drawShape(Bitmap mBitmap, HighLight.ViewPosInfo viewPosInfo) {
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        if (blurMaskFilterRadius != 0){
            BlurMaskFilter mBlurMaskFilter;// 滤镜
            mBlurMaskFilter = new BlurMaskFilter(blurMaskFilterRadius, BlurMaskFilter.Blur.SOLID);
            mPaint.setMaskFilter(mBlurMaskFilter);
        }
        // The hook's result is written back into radius, so a subclass's adjustment becomes the
        // input of the next draw rather than starting from 6 each time.
        radius = rectAndRadiusOffset(viewPosInfo.rectF, radius);
        mCanvas.drawRoundRect(viewPosInfo.rectF, radius, radius, mPaint);
        if (this.highLight != null){
            highLight.getHighLineRectF().left = viewPosInfo.rectF.left;
            highLight.getHighLineRectF().right = viewPosInfo.rectF.right;
            highLight.getHighLineRectF().top = viewPosInfo.rectF.top;
            highLight.getHighLineRectF().bottom = viewPosInfo.rectF.bottom;
        }
    }

    @Override
    protected void resetRectF4Shape(RectF rectF, float mOffsetx, float mOffsety) {
        // Same inset rule as the circle shape: positive offsets shrink each side, negative ones
        // grow it.
        rectF.inset(mOffsetx, mOffsety);
    }
}
