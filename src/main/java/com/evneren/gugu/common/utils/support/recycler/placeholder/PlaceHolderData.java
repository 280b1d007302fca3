/*
 * Holds one int placeholder type, set at construction and changeable through the setter;
 * TYPE_ADD_HEAD is the only named type value.
 */
package com.evneren.gugu.common.utils.support.recycler.placeholder;

/**
 * 占位实体类
 *
 */
@Deprecated
public class PlaceHolderData {
    public static final int TYPE_ADD_HEAD = 0x01;
    private int placeHolderType;
    public PlaceHolderData(int placeHolderType) {
        this.placeHolderType = placeHolderType;
    }

    public int getPlaceHolderType() {
        return placeHolderType;
    }

    public void setPlaceHolderType(int placeHolderType) {
        this.placeHolderType = placeHolderType;
    }
}
