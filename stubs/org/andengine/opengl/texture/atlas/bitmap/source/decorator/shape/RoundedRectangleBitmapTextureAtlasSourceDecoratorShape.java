// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.opengl.texture.atlas.bitmap.source.decorator.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.andengine.opengl.texture.atlas.bitmap.source.decorator.BaseBitmapTextureAtlasSourceDecorator.TextureAtlasSourceDecoratorOptions;

/** Draws a rounded rectangle filling the canvas less the option insets. */
public class RoundedRectangleBitmapTextureAtlasSourceDecoratorShape implements IBitmapTextureAtlasSourceDecoratorShape {
    private final float mCornerRadiusX, mCornerRadiusY;

    public RoundedRectangleBitmapTextureAtlasSourceDecoratorShape(float pCornerRadiusX, float pCornerRadiusY) {
        mCornerRadiusX = pCornerRadiusX;
        mCornerRadiusY = pCornerRadiusY;
    }

    @Override public void onDecorateBitmap(Canvas pCanvas, Paint pPaint, TextureAtlasSourceDecoratorOptions pOptions) {
        RectF r = new RectF(pOptions.getInsetLeft(), pOptions.getInsetTop(), pCanvas.getWidth() - pOptions.getInsetRight(), pCanvas.getHeight() - pOptions.getInsetBottom());
        pCanvas.drawRoundRect(r, mCornerRadiusX, mCornerRadiusY, pPaint);
    }
}
