/*
 * Describes one flash item as a MetaData with the type tag "type_flash". It stores a frame count,
 * original and user scale, resource ids, a default animation and a list of selected animations,
 * file name and path, animation type, alpha, display percent, loop count, the source FlashEntity
 * and a list of animation ids. Every accessor only reads or assigns its field, with no checks and
 * no copying. Fields never set keep Java defaults: numbers are 0, so alpha and the scales start at
 * 0, and objects and lists start as null.
 */
package com.evneren.gugu.modules.creation.flash.data;

import com.evneren.gugu.modules.creation.data.MetaData;

import java.util.List;

public class FlashMetaData extends MetaData {

    private int frames;
    private float originSX;
    private float originSY;
    private float userSX;
    private float userSY;
    private String resId;
    private String resAtomId;
    /**
     * Kept separate from selectAnimation, which holds a list of animations apart from this single
     * default.
     */
    private FlashAnimation defaultAnimation;
    private List<FlashAnimation> selectAnimation;
    private String fileName;
    private String filePath;
    private int animationType;
    private float alpha;
    private float displayPercent;
    private int loopCount;
    private FlashEntity flashEntity;
    /**
     * The list is stored and returned as it is, so changes a caller makes to it are seen through
     * this object.
     */
    private List<String> animationsId;

    /**
     * Passes the type tag to MetaData; this constructor sets no other field.
     */
    public FlashMetaData() {
        super("type_flash");
    }

    public float getDisplayPercent() {
        return displayPercent;
    }

    public void setDisplayPercent(float displayPercent) {
        this.displayPercent = displayPercent;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public String getResAtomId() {
        return resAtomId;
    }

    public void setResAtomId(String resAtomId) {
        this.resAtomId = resAtomId;
    }

    public List<String> getAnimationsId() {
        return animationsId;
    }

    /**
     * Assigns the caller's list without copying it, so later changes to that list show up here.
     */
    public void setAnimationsId(List<String> animationsId) {
        this.animationsId = animationsId;
    }

    public FlashAnimation getDefaultAnimation() {
        return defaultAnimation;
    }

    public void setDefaultAnimation(FlashAnimation defaultAnimation) {
        this.defaultAnimation = defaultAnimation;
    }

    public List<FlashAnimation> getSelectAnimation() {
        return selectAnimation;
    }

    public void setSelectAnimation(List<FlashAnimation> selectAnimation) {
        this.selectAnimation = selectAnimation;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getAnimationType() {
        return animationType;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Overrides the MetaData frame accessors and keeps the count in this class's own field.
     */
    @Override
    public int getFrames() {
        return frames;
    }

    @Override
    public void setFrames(int frames) {
        this.frames = frames;
    }

    public float getOriginSX() {
        return originSX;
    }

    public void setOriginSX(float originSX) {
        this.originSX = originSX;
    }

    public float getOriginSY() {
        return originSY;
    }

    public void setOriginSY(float originSY) {
        this.originSY = originSY;
    }

    public float getUserSX() {
        return userSX;
    }

    public void setUserSX(float userSX) {
        this.userSX = userSX;
    }

    public float getUserSY() {
        return userSY;
    }

    public void setUserSY(float userSY) {
        this.userSY = userSY;
    }

    public FlashEntity getFlashEntity() {
        return flashEntity;
    }

    /**
     * Stores a reference to the entity, not a copy, so later edits to the entity show up here.
     */
    public void setFlashEntity(FlashEntity flashEntity) {
        this.flashEntity = flashEntity;
    }
}
