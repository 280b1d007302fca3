/*
 * Background painter that fills the whole canvas with a color resource when one is set. It
 * invalidates its attached drawable when the color changes, so the drawable repaints.
 * drawBackground draws nothing.
 */
package com.evneren.gugu.modules.character.impl;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;

import com.evneren.gugu.modules.character.inf.IBackgroundPaint;
import com.evneren.gugu.modules.character.inf.ICamera;
import com.evneren.lib.core.app.ResourcesUtils;

public class ColorBackgroundPaint implements IBackgroundPaint {

    /**
     * The value 0 means no color: it is the default, and drawContentBackground skips the fill for
     * it.
     */
    @ColorRes private int color;
    private Drawable drawable;

    @Override
    public void attachDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void detachDrawable() {
        drawable = null;
    }

    @Override
    public void drawContentBackground(Canvas canvas, ICamera camera) {
        if (color != 0) {
            canvas.drawColor(ResourcesUtils.getColor(color));
        }
    }

    @Override
    public void drawBackground(Canvas canvas) {

    }

    public void setColor(@ColorRes int color) {
        // Setting the same color again does not trigger a redraw.
        if (this.color != color) {
            this.color = color;
            if (drawable != null) {
                drawable.invalidateSelf();
            }
        }
    }
}
