package com.evneren.gugu.data.model.character;

import com.google.gson.annotations.SerializedName;

public class RoleCardInfo {
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("character_id")
    public CharSequence characterId;
    @SerializedName("constellation")
    public String constellation;
    @SerializedName("desc")
    public String desc;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("name")
    public String name;
    @SerializedName("old_style")
    public CardStyleInfo old_style;
    @SerializedName("sex")
    public int sex;
    @SerializedName("style")
    public CardStyleInfo style;
    @SerializedName("style_id")
    public CharSequence styleId;
    @SerializedName("tags")
    public CharSequence tags;

    public RoleCardInfo clone() {
        // MANUAL
    }
}
