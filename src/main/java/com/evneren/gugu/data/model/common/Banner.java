/*
 * Gson fills this with one banner: an image, an int link type, and both a target id and a web URL.
 */
package com.evneren.gugu.data.model.common;

import com.google.gson.annotations.SerializedName;

public class Banner {
    @SerializedName("image")
    public String image;
    @SerializedName("link_type")
    public int linkType;
    @SerializedName("target_id")
    public String targetId;
    @SerializedName("web_url")
    public String webUrl;
}
