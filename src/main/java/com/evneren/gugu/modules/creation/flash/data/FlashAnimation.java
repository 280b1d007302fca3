/*
 * Carries the parameters of one animation step of a flash element as plain mutable fields. These
 * are an id and a group id, a duration and a travel distance, and offsets for x, y, alpha,
 * rotation and the two scales. Every field has a getter and setter, and none is checked or derived
 * from another, so units and ranges rest on whatever code builds and plays these objects. The
 * class is Serializable without an explicit serialVersionUID.
 */
package com.evneren.gugu.modules.creation.flash.data;

import java.io.Serializable;

/**
 * One animation of a flash element: how long it runs and how far it moves, and the change in
 * position, alpha, rotation and scale it ends with.
 */
public class FlashAnimation implements Serializable {

    // 动画id
    private String id;
    // 动画组id
    private String groupId;
    // 时长
    private float duration;
    // 移动距离
    private float distance;
    /**
     * All six offsets start at 0 until a setter fills them, and they are stored independently of
     * duration and distance.
     */
    private float offsetX;
    private float offsetY;
    private float offsetAlpha;
    private float offsetRotation;
    private float offsetScaleX;
    private float offsetScaleY;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getOffsetAlpha() {
        return offsetAlpha;
    }

    public void setOffsetAlpha(float offsetAlpha) {
        this.offsetAlpha = offsetAlpha;
    }

    public float getOffsetRotation() {
        return offsetRotation;
    }

    public void setOffsetRotation(float offsetRotation) {
        this.offsetRotation = offsetRotation;
    }

    public float getOffsetScaleX() {
        return offsetScaleX;
    }

    public void setOffsetScaleX(float offsetScaleX) {
        this.offsetScaleX = offsetScaleX;
    }

    public float getOffsetScaleY() {
        return offsetScaleY;
    }

    public void setOffsetScaleY(float offsetScaleY) {
        this.offsetScaleY = offsetScaleY;
    }
}
