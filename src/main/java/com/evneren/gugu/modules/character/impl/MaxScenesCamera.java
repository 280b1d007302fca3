/*
 * Camera that frames the whole scene: its view is the scene rectangle at the origin, and a 512 by
 * 512 content space is scaled and placed inside it. The scale type chooses contentScale.
 * Auto-height fits the scene height to 512 times autoOffsetY, auto-width fits the width, and fixed
 * keeps the value given to setContentScale. The content width and height are always 512 times that
 * scale, and they are recomputed whenever the scene, scale type or auto offsets change. The
 * content origin puts the focus point at the scene centre plus a pixel offset, and sprite values
 * are multiplied by the scale.
 */
package com.evneren.gugu.modules.character.impl;

import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

import com.evneren.gugu.modules.character.inf.ICamera;

public class MaxScenesCamera implements ICamera {

    /**
     * The auto types recompute the scale on each scene change, while the fixed type keeps the
     * value it was given.
     */
    public static final int INT_SCALE_TYPE_AUTO_WIDTH = 1;
    public static final int INT_SCALE_TYPE_AUTO_HEIGHT = 2;
    public static final int INT_SCALE_TYPE_FIXED = 3;

    public static final int INT_CAMERA_SHAPE_RECT = 0;
    public static final int INT_CAMERA_SHAPE_CIRCLE = 1;

    /**
     * This stays null until onScenesChange is called. Until then the scene getters return 512 and
     * the content origin is 0.
     */
    private Rect scenesSize;
    private int contentScaleType = INT_SCALE_TYPE_AUTO_HEIGHT;
    private float contentScale = 1f;
    private float contentWidth = 512f;
    private float contentHeight = 512f;
    private boolean isMirror = false;
    /**
     * The focus is measured in the 512-unit content space, so 256 is its centre.
     */
    private float focusX = 256f;
    private float focusY = 256f;
    private float offsetX = 0;
    private float offsetY = 0;
    /**
     * The auto offsets enlarge the area that is fitted. For example, autoOffsetY 1.25 with a scene
     * 1000 pixels high gives a scale of 1000 / 640 = 1.5625.
     */
    private float autoOffsetX = 1f;
    private float autoOffsetY = 1f;
    //镜头形状,裁剪
    private int cameraType = INT_CAMERA_SHAPE_RECT;
    /**
     * One Path is reused and rebuilt on every getCameraPath call, so an earlier returned path
     * changes on the next call.
     */
    private Path cameraPath = new Path();
    private Region.Op cameraRegionOp = Region.Op.INTERSECT;

    @Override
    public void onScenesChange(Rect rect) {
        // The passed Rect itself is kept, not a copy.
        this.scenesSize = rect;
        initContentType();
    }

    @Override
    public int getScenesWidth() {
        return scenesSize != null ? scenesSize.width() : 512;
    }

    @Override
    public int getScenesHeight() {
        return scenesSize != null ? scenesSize.height() : 512;
    }

    @Override
    public float getCameraX() {
        return 0;
    }

    @Override
    public float getCameraY() {
        return 0;
    }

    @Override
    public float getCameraWidth() {
        return getScenesWidth();
    }

    @Override
    public float getCameraHeight() {
        return getScenesHeight();
    }

    public void setCameraType(int cameraType) {
        this.cameraType = cameraType;
    }

    @Override
    public Path getCameraPath() {
        cameraPath.reset();
        // A circle uses half the shorter side as its radius. For example, an 800 by 600 camera
        // gives centre 400, 300 and radius 300.
        if (cameraType == INT_CAMERA_SHAPE_CIRCLE) {
            if (getCameraWidth() >= getCameraHeight()) {
                cameraPath.addCircle(getCameraWidth() * 0.5f, getCameraHeight() * 0.5f, getCameraHeight() * 0.5f, Path.Direction.CCW);
            } else {
                cameraPath.addCircle(getCameraWidth() * 0.5f, getCameraHeight() * 0.5f, getCameraWidth() * 0.5f, Path.Direction.CCW);
            }
        } else {
            cameraPath.addRect(0, 0, getCameraWidth(), getCameraHeight(), Path.Direction.CCW);
        }
        return cameraPath;
    }

    @Override
    public Region.Op getCameraRegionOp() {
        return cameraRegionOp;
    }

    @Override
    public void setCameraRegionOp(Region.Op op) {
        this.cameraRegionOp = op;
    }

    @Override
    public int getSpriteZ(int z) {
        return z;
    }

    @Override
    public float getContentX() {
        // For example, a scene 1080 wide at scale 2 has a content width of 1024, so a focus of 256
        // gives 540 - 512 + 0 = 28.
        return scenesSize != null ? (scenesSize.width() * 0.5f - focusX * contentWidth / 512f + offsetX) : 0f;
    }

    @Override
    public float getContentY() {
        return scenesSize != null ? (scenesSize.height() * 0.5f - focusY * contentHeight / 512f + offsetY) : 0f;
    }

    @Override
    public float getContentWidth() {
        return contentWidth;
    }

    @Override
    public float getContentHeight() {
        return contentHeight;
    }

    @Override
    public void setContentScale(float contentScale) {
        // Switching to the fixed type stops later scene changes from overwriting this scale.
        contentScaleType = INT_SCALE_TYPE_FIXED;
        this.contentScale = contentScale;
        initContentSize();
    }

    @Override
    public float getContentScale() {
        return contentScale;
    }

    @Override
    public float getSpriteX(float x) {
        return x * contentScale;
    }

    @Override
    public float getSpriteY(float y) {
        return y * contentScale;
    }

    @Override
    public float getSpriteWidth(float width) {
        return width * contentScale;
    }

    @Override
    public float getSpriteHeight(float height) {
        return height * contentScale;
    }

    @Override
    public boolean isMirror() {
        return isMirror;
    }

    @Override
    public void setMirror(boolean mirror) {
        this.isMirror = mirror;
    }

    public void setContentFocus(float focusX, float focusY) {
        // The focus and offsets need no recompute, because getContentX and getContentY read them
        // each time.
        this.focusX = focusX;
        this.focusY = focusY;
    }

    public void setContentOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setAutoScaleOffset(float autoOffsetX, float autoOffsetY) {
        this.autoOffsetX = autoOffsetX;
        this.autoOffsetY = autoOffsetY;
        initContentType();
    }

    public void setContentScaleType(int contentScaleType) {
        this.contentScaleType = contentScaleType;
        initContentType();
    }

    private void initContentType() {
        // In fixed mode, or with no scene yet, the scale is kept and only the content size is
        // rebuilt from it.
        if (scenesSize != null) {
            if (contentScaleType == INT_SCALE_TYPE_AUTO_HEIGHT) {
                contentScale = (float) scenesSize.height() / (autoOffsetY * 512f);
            } else if (contentScaleType == INT_SCALE_TYPE_AUTO_WIDTH) {
                contentScale = (float) scenesSize.width() / (autoOffsetX * 512f);
            }
        }
        initContentSize();
    }

    private void initContentSize() {
        contentWidth = 512f * contentScale;
        contentHeight = 512f * contentScale;
    }

    @Override
    public void reset() {
        offsetX = 0f;
        offsetY = 0f;
        autoOffsetX = 1f;
        autoOffsetY = 1f;
        focusX = 256f;
        focusY = 256f;
        contentScale = 1f;
        contentScaleType = INT_SCALE_TYPE_AUTO_HEIGHT;
        initContentType();
        cameraType = INT_CAMERA_SHAPE_RECT;
        cameraRegionOp = Region.Op.INTERSECT;
    }

    @Override
    public MaxScenesCamera makeCopy() {
        MaxScenesCamera maxScenesCamera = new MaxScenesCamera();
        // The Rect and Path are copied, so the new camera shares no mutable objects with this one.
        maxScenesCamera.scenesSize = scenesSize != null ? new Rect(scenesSize) : null;
        maxScenesCamera.contentScaleType = contentScaleType;
        maxScenesCamera.contentScale = contentScale;
        maxScenesCamera.contentWidth = contentWidth;
        maxScenesCamera.contentHeight = contentHeight;
        maxScenesCamera.isMirror = isMirror;
        maxScenesCamera.focusX = focusX;
        maxScenesCamera.focusY = focusY;
        maxScenesCamera.offsetX = offsetX;
        maxScenesCamera.offsetY = offsetY;
        maxScenesCamera.autoOffsetX = autoOffsetX;
        maxScenesCamera.autoOffsetY = autoOffsetY;
        maxScenesCamera.cameraType = cameraType;
        maxScenesCamera.cameraPath = new Path(cameraPath);
        maxScenesCamera.cameraRegionOp = cameraRegionOp;
        return maxScenesCamera;
    }

    @Override
    public String toString() {
        return "MaxScenesCamera{" +
                "cameraX=" + getCameraX() +
                ", cameraY=" + getCameraY() +
                ", cameraWidth=" + getCameraWidth() +
                ", cameraHeight=" + getCameraHeight() +
                ", contentScaleType=" + contentScaleType +
                ", contentScale=" + contentScale +
                ", contentX=" + getContentX() +
                ", contentY=" + getContentY() +
                ", contentWidth=" + contentWidth +
                ", contentHeight=" + contentHeight +
                ", isMirror=" + isMirror +
                ", focusX=" + focusX +
                ", focusY=" + focusY +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                ", cameraType=" + cameraType +
                '}';
    }
}
