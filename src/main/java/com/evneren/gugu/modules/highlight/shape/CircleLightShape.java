/*
 * Paints a circular highlight for one target rect onto the overlay bitmap. The circle is centred
 * on the rect and has a solid blur edge. Its radius is half the rect's larger side minus an
 * optional radiusOffset. When a HighLight is supplied, each draw also copies the target rect into
 * that HighLight's line rect. The no-argument constructor passes null, so that copy is skipped.
 */
package com.evneren.gugu.modules.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * 圆形的高亮区域
 */

public class CircleLightShape extends BaseLightShape {
    private HighLight mHighLight;
    private float radiusOffset;
    public CircleLightShape() {
        this(null);
    }
    public CircleLightShape(HighLight highLight) {
        mHighLight = highLight;
    }

    public CircleLightShape(HighLight highLight, float radiusOffset) {
        mHighLight = highLight;
        this.radiusOffset = radiusOffset;
    }

    @Override
    protected void drawShape(Bitmap mBitmap, HighLight.ViewPosInfo viewPosInfo) {
        Canvas mCanvas = new Canvas(mBitmap);
        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        BlurMaskFilter mBlurMaskFilter;// 滤镜
        mBlurMaskFilter = new BlurMaskFilter(15, BlurMaskFilter.Blur.SOLID);
        mPaint.setMaskFilter(mBlurMaskFilter);
        float mLeft = viewPosInfo.rectF.left;
        float mTop = viewPosInfo.rectF.top;
        // Worked example: a 100×60 rect with radiusOffset 10 gives centre (left+50, top+30) and
        // radius 100/2 − 10 = 40.
        float mCX = mLeft + viewPosInfo.rectF.width() / 2;
        float mCY = mTop + viewPosInfo.rectF.height() / 2;
        /** 圆的半径取长宽中最大值的一半 */
        float mRadius = Math.max(viewPosInfo.rectF.width(), viewPosInfo.rectF.height()) / 2 - radiusOffset;
        mCanvas.drawCircle(mCX, mCY, mRadius, mPaint);
        if (this.mHighLight != null){
            mHighLight.getHighLineRectF().left = viewPosInfo.rectF.left;
            mHighLight.getHighLineRectF().right = viewPosInfo.rectF.right;
            mHighLight.getHighLineRectF().top = viewPosInfo.rectF.top;
            mHighLight.getHighLineRectF().bottom = viewPosInfo.rectF.bottom;
        }
    }

    @Override
    protected void resetRectF4Shape(RectF rectF, float mOffsetx, float mOffsety) {
        // Moves each side inward by the offsets, e.g. inset(10, 5) turns a 100×60 rect into 80×50;
        // negative offsets enlarge it instead.
        rectF.inset(mOffsetx, mOffsety);
    }
}
