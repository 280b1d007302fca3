/*
 * Paints the content area of a canvas with a color resource and asks the attached drawable to
 * redraw when that color changes. The drawable is held only between attachDrawable and
 * detachDrawable. A color of 0 means nothing is painted, and the outer background pass never
 * draws.
 */
package com.evneren.gugu.modules.character.impl;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.evneren.gugu.common.utils.ContextUtil;
import com.evneren.gugu.modules.character.inf.IBackgroundPaint;
import com.evneren.gugu.modules.character.inf.ICamera;

public class CircleColorBackgroundPaint implements IBackgroundPaint {
    private Drawable drawable;
    @ColorRes
    private int color;

    @Override
    public void attachDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public void detachDrawable() {
        drawable = null;
    }

    @Override
    public void drawBackground(Canvas canvas) {
    }

    @Override
    public void drawContentBackground(Canvas canvas, ICamera camera) {
        if (color != 0) {
            canvas.drawColor(ContextCompat.getColor(ContextUtil.getApplication(), color));
        }
    }

    public void setColor(@ColorRes int color) {
        // An equal value skips the invalidate, so repeated calls with the same color cause no
        // redraw.
        if (this.color != color) {
            this.color = color;
            if (drawable != null) {
                drawable.invalidateSelf();
            }
        }
    }
}
