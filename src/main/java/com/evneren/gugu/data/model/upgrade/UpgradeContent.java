/*
 * Gson model of one page of upgrade content with title, description and image url. The getters
 * return the parsed fields unchanged.
 */
package com.evneren.gugu.data.model.upgrade;

import com.google.gson.annotations.SerializedName;

public class UpgradeContent {
    @SerializedName("desc")
    public String desc;
    @SerializedName("image_url")
    public String imageUrl;
    @SerializedName("title")
    public String title;

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }
}
