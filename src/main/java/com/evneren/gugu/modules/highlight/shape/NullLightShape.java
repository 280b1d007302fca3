/*
 * A highlight shape that draws nothing on the eraser bitmap but still resizes its rectangle with
 * RectF.inset. For example, dx 5 turns a span of 0 to 100 into 5 to 95, and a negative value grows
 * it.
 */
package com.evneren.gugu.modules.highlight.shape;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.evneren.gugu.modules.highlight.HighLight;

public class NullLightShape extends BaseLightShape {

    @Override
    protected void drawShape(Bitmap eraser, HighLight.ViewPosInfo viewPosInfo) {

    }

    @Override
    protected void resetRectF4Shape(RectF viewPosInfoRectF, float dx, float dy) {
        viewPosInfoRectF.inset(dx, dy);
    }

}
