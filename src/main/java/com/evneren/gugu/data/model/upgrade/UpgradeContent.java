package com.evneren.gugu.data.model.upgrade;

import com.google.gson.annotations.SerializedName;

public class UpgradeContent {
    @SerializedName("desc")
    public CharSequence desc;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("title")
    public CharSequence title;

    public CharSequence getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public CharSequence getTitle() {
        return title;
    }
}
