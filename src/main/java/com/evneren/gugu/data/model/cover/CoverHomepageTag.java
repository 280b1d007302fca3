/*
 * Holds one tag record parsed by Gson from the keys tag, title_img and tag_id.
 */
package com.evneren.gugu.data.model.cover;

import com.google.gson.annotations.SerializedName;

public class CoverHomepageTag {
    @SerializedName("tag")
    public String name;
    @SerializedName("title_img")
    public String imgUrl;
    @SerializedName("tag_id")
    public String id;
}
