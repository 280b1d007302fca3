package com.evneren.gugu.modules.character.inf;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws a scene background: once over the whole canvas, and once as a content layer under the
 * characters, placed through a camera.
 */
public interface IBackgroundPaint {

    /**
     * 绘制背景
     * @param canvas
     */
    void drawBackground(Canvas canvas);

    /**
     * 绘制角色背景 (在角色下层)
     * @param pen
     * @param camera
     */
    void drawContentBackground(Canvas pen, ICamera camera);

    /**
     * 初始化背景
     * @param backgroundDrawable
     */
    void attachDrawable(Drawable backgroundDrawable);

    /**
     * 释放背景
     */
    void detachDrawable();
}
