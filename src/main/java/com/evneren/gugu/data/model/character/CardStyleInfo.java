/*
 * Describes a card style as read by Gson: colours and images as strings, status and layout values
 * as ints, and a nested ActiveInfo. Both classes implement Serializable because RoleCardInfo
 * writes its styles into a Parcel with writeSerializable, which serializes this whole object
 * graph; adding a field whose type is not serializable would make that write fail.
 */
package com.evneren.gugu.data.model.character;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CardStyleInfo implements Serializable {
    @SerializedName("active_info")
    public ActiveInfo activeInfo;
    @SerializedName("active_status")
    public int activeStatus;
    @SerializedName("active_svga")
    public String activeSvga;
    /**
     * Colour values stay raw strings and nothing here parses them, so a malformed value shows up
     * only where it is applied.
     */
    @SerializedName("background_color")
    public String backgroundColor;
    @SerializedName("background_image")
    public String backgroundImage;
    @SerializedName("desc_color")
    public String descColor;
    @SerializedName("desc_image")
    public String descImage;
    @SerializedName("is_active")
    public int isActive;
    @SerializedName("is_default_int")
    public int isDefaultInt;
    @SerializedName("is_vip_int")
    public int isVipInt;
    @SerializedName("layout")
    public int layout;
    @SerializedName("name_color")
    public String nameColor;
    @SerializedName("style_id")
    public String styleId;
    @SerializedName("text_color")
    public String textColor;
    @SerializedName("thumb_image")
    public String thumbImage;
    @SerializedName("title")
    public String title;

    /**
     * How an activity style is unlocked: activeType 1 opens jumpUrl, 2 opens the VIP purchase;
     * word is the line the unlock dialog shows.
     */
    public static class ActiveInfo implements Serializable {
        @SerializedName("active_type")
        public int activeType;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("word")
        public String word;
    }
}
