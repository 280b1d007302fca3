package com.evneren.gugu.modules.character.inf;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * 占位绘制接口
 */
public interface IPlaceHolderPaint {

    /**
     * 绘制占位
     *
     * @param canvas
     */
    void drawPlaceHolder(Canvas canvas, ICamera camera);

    /**
     * 初始化占位
     *
     * @param placeHolderDrawable
     */
    void attachDrawable(Drawable placeHolderDrawable);

    /**
     * 释放占位
     */
    void detachDrawable();
}
