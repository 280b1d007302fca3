/*
 * Holds a mutable float width and height, and derives the centre as half of each, so a 200 by 100
 * size has its centre at 100, 50.
 */
package com.evneren.gugu.create;

/**
 * 尺寸模型
 */
public class Size {
    private float _width = 0;
    private float _height = 0;

    public Size(float w, float h) {
        _width = w;
        _height = h;
    }

    public float getCenterX() {
        return 0.5f * _width;
    }

    public float getCenterY() {
        return 0.5f * _height;
    }

    public float getWidth() {
        return _width;
    }

    public float getHeight() {
        return _height;
    }

    public void setWidth(float w) {
        _width = w;
    }

    public void setHeight(float h) {
        _height = h;
    }

    /**
     * Joins both values after "Size ", so a 200 by 100 size prints as "Size 200.0, 100.0".
     */
    public String toString() {
        return "Size " + _width +", "+_height;
    }
}
