package com.evneren.gugu.modules.creation.flash.data;

/**
 * Holds an element's size, scale, alpha and rotation. There is no no-arg constructor, so all six
 * values are always given explicitly, and none are range-checked.
 */
public class FlashProperties {
    public float width;/*宽  float*/
    public float height;/*高  float*/
    public float scale_x;/*x缩放 float*/
    public float scale_y;/*y缩放 float*/
    public float alpha;/*透明  float*/
    public float rotation;/*旋转角度 float*/

    public FlashProperties(float width, float height, float scale_x, float scale_y, float alpha, float rotation) {
        this.width = width;
        this.height = height;
        this.scale_x = scale_x;
        this.scale_y = scale_y;
        this.alpha = alpha;
        this.rotation = rotation;
    }
}
