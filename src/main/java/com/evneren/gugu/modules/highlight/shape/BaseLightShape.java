package com.evneren.gugu.modules.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

/**
 * Base of the highlight shapes: first adjusts the highlighted rect by the offsets, then draws the
 * shape into the eraser bitmap, whose drawn pixels become holes in the mask.
 */
public abstract class BaseLightShape implements HighLight.LightShape {
    protected float dx;
    protected float dy;

    public BaseLightShape() {
    }

    public BaseLightShape(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void shape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo) {
        resetRectF4Shape(viewPosInfo.rectF, dx, dy);
        drawShape(bitmap, viewPosInfo);
    }

    protected abstract void drawShape(Bitmap bitmap, HighLight.ViewPosInfo viewPosInfo);

    protected abstract void resetRectF4Shape(RectF rectF, float dx, float dy);
}
