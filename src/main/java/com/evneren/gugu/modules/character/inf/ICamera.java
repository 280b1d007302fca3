package com.evneren.gugu.modules.character.inf;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * 摄像机接口
 */
public interface ICamera {

    /**
     * 获取镜头内容的内间距区域
     *
     * @return
     */
    Path getCameraPath();

    /**
     * Android clip operation, such as INTERSECT or DIFFERENCE, paired with the path from
     * getCameraPath. makeCopy is documented as copying every property, so this value should be
     * carried into copies too.
     */
    Region.Op getCameraRegionOp();

    /**
     * Changing the op changes how the camera path combines with the clip already on a canvas.
     * INTERSECT keeps only the area inside the path; DIFFERENCE keeps only the area outside it.
     */
    void setCameraRegionOp(Region.Op cameraRegionOp);

    /**
     * 镜头可视内容X坐标
     *
     * @return
     */
    float getCameraX();

    /**
     * 镜头可视内容Y坐标
     *
     * @return
     */
    float getCameraY();

    /**
     * 镜头内容的宽度
     * @return
     */
    float getCameraWidth();

    /**
     * 镜头内容的高度
     * @return
     */
    float getCameraHeight();

    /**
     * 内容X坐标
     *
     * @return
     */
    float getContentX();

    /**
     * 内容Y坐标
     *
     * @return
     */
    float getContentY();

    /**
     * 镜头的内容宽度，通常约等于场景的宽度，在不同的屏幕分辨率下会因像素密度不同而发生变化
     *
     * @return
     */
    float getContentWidth();

    /**
     * 镜头内容的高度，通常约等于场景的高度
     *
     * @return
     */
    float getContentHeight();

    /**
     * 场景大小变化
     *
     * @param oldSceneSize
     */
    void onScenesChange(Rect oldSceneSize);

    /**
     * 重置摄像机镜头 (预览播放停止后需要重置摄像机状态，重新恢复到初识状态)
     */
    void reset();

    /**
     * 设置内容缩放比例 (即精灵的缩放比例)
     * @param contentScale_
     */
    void setContentScale(float contentScale_);

    /**
     * 获取内容缩放比例 (即精灵的缩放比例)
     */
    float getContentScale();

    /**
     * 获取精灵Z轴 (Canvas的API中的平面坐标系中的Z轴)
     * @param index
     * @return
     */
    int getSpriteZ(int index);

    /**
     * 获取精灵X轴 (Canvas的API中的平面坐标系中的X轴)
     * @param index
     * @return
     */
    float getSpriteX(float index);

    /**
     * 获取精灵Y轴 (Canvas的API中的平面坐标系中的Y轴)
     * @param index
     * @return
     */
    float getSpriteY(float index);

    /**
     * 得到精灵的宽
     * @param index
     * @return
     */
    float getSpriteWidth(float index);

    /**
     * 得到精灵的高
     * @param index
     * @return
     */
    float getSpriteHeight(float index);

    /**
     * 获取舞台场景宽度 (未缩放)
     * @return
     */
    int getScenesWidth();

    /**
     * 获取舞台场景高度 (未缩放)
     * @return
     */
    int getScenesHeight();

    /**
     * 获取摄像机是否水平翻转
     * @return
     */
    boolean isMirror();

    /**
     * 设置摄像机是否水平翻转
     * @param mirror
     */
    void setMirror(boolean mirror);

    /**
     * 从自己生成一个副本 (该副本内的属性和实例化出来的this本身是一模一样的)
     */
    ICamera makeCopy();
}
