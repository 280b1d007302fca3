package com.evneren.gugu.data.model.character;

import com.google.gson.annotations.SerializedName;

public class CardStyleInfo {
    @SerializedName("active_info")
    public Object activeInfo;
    @SerializedName("active_status")
    public int activeStatus;
    @SerializedName("active_svga")
    public CharSequence activeSvga;
    @SerializedName("background_color")
    public String backgroundColor;
    @SerializedName("background_image")
    public String backgroundImage;
    @SerializedName("desc_color")
    public int descColor;
    @SerializedName("desc_image")
    public String descImage;
    @SerializedName("is_active")
    public int isActive;
    @SerializedName("is_default_int")
    public int isDefaultInt;
    @SerializedName("is_vip_int")
    public int isVipInt;
    @SerializedName("layout")
    public Object layout;
    @SerializedName("name_color")
    public int nameColor;
    @SerializedName("style_id")
    public CharSequence styleId;
    @SerializedName("text_color")
    public int textColor;
    @SerializedName("thumb_image")
    public CharSequence thumbImage;
    @SerializedName("title")
    public CharSequence title;
}
