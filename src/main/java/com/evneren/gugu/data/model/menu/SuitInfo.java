/*
 * Gson-mapped suit record: server snake_case keys fill the fields, and the thumbnail accepts
 * either the title_image or the suit_image key.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

/**
 * 套装信息
 */
public class SuitInfo {
    @SerializedName("suit_id")
    public String id;
    @SerializedName("title")
    public String name;
    @SerializedName("has_purchased")
    public int hasBuy;
    @SerializedName(value = "title_image", alternate = "suit_image")
    public String thumbnail;
    @SerializedName("has_new")
    public int isNew;

    public boolean isClothing;

}
