/*
 * Serializable data holder for one bottom-menu button in character creation. It keeps the label,
 * the text colors and drawables for the normal and selected states, a base type, a sub-index and a
 * category id, plus four flags. It contains only getters and setters, with no logic tying the
 * fields together, so any consistency between them is up to the caller.
 */
package com.evneren.gugu.modules.create.models;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class CreateCharacterMenuBottomModel implements Serializable {
    private String mBtnText;
    /**
     * These are colors stored as ints: one for the normal state and one for the selected state.
     */
    private int mBtnTextColor,mBtnTextSelectColor;
    /**
     * These are the images for the normal and selected states, paired the same way as the two text
     * colors.
     */
    private Drawable mBtnImage,mBtnImageSelect;
    /**
     * These are plain ints with no range checks, and both default to 0 until set.
     */
    private int mBaseType,mSubIndex;
    private int mCategoryId;
    /**
     * All four flags default to false.
     */
    private boolean isNew,isSubItem,isOpen,isOnly;

    public int getmCategoryId() {
        return mCategoryId;
    }

    public void setmCategoryId(int mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public int getmSubIndex() {
        return mSubIndex;
    }

    public void setmSubIndex(int mSubIndex) {
        this.mSubIndex = mSubIndex;
    }

    public boolean isOnly() {
        return isOnly;
    }

    public void setOnly(boolean only) {
        isOnly = only;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public void setOpen(boolean open) {
        isOpen = open;
    }

    public int getmBaseType() {
        return mBaseType;
    }

    public void setmBaseType(int mBaseType) {
        this.mBaseType = mBaseType;
    }

    public boolean isSubItem() {
        return isSubItem;
    }

    public void setSubItem(boolean subItem) {
        isSubItem = subItem;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public String getmBtnText() {
        return mBtnText;
    }

    public void setmBtnText(String mBtnText) {
        this.mBtnText = mBtnText;
    }

    public int getmBtnTextColor() {
        return mBtnTextColor;
    }

    public void setmBtnTextColor(int mBtnTextColor) {
        this.mBtnTextColor = mBtnTextColor;
    }

    public int getmBtnTextSelectColor() {
        return mBtnTextSelectColor;
    }

    public void setmBtnTextSelectColor(int mBtnTextSelectColor) {
        this.mBtnTextSelectColor = mBtnTextSelectColor;
    }

    public Drawable getmBtnImage() {
        return mBtnImage;
    }

    public void setmBtnImage(Drawable mBtnImage) {
        this.mBtnImage = mBtnImage;
    }

    public Drawable getmBtnImageSelect() {
        return mBtnImageSelect;
    }

    public void setmBtnImageSelect(Drawable mBtnImageSelect) {
        this.mBtnImageSelect = mBtnImageSelect;
    }

    @Override
    public String toString() {
        // mCategoryId is left out here, so it never appears in logged output of this model.
        return "CreateCharacterMenuBottomModel{" +
                "mBtnText='" + mBtnText + '\'' +
                ", mBtnTextColor=" + mBtnTextColor +
                ", mBtnTextSelectColor=" + mBtnTextSelectColor +
                ", mBtnImage=" + mBtnImage +
                ", mBtnImageSelect=" + mBtnImageSelect +
                ", mBaseType=" + mBaseType +
                ", mSubIndex=" + mSubIndex +
                ", isNew=" + isNew +
                ", isSubItem=" + isSubItem +
                ", isOpen=" + isOpen +
                ", isOnly=" + isOnly +
                '}';
    }
}
