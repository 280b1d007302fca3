/*
 * Gson model of one spdiy entry: id, title, title image, type code, and the classify and sub
 * classify ids.
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;

public class UserSpdiyItem {
    @SerializedName("classify_id")
    public String classifyId;
    @SerializedName("id")
    public String id;
    @SerializedName("sub_classify_id")
    public String subClassifyId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image_url")
    public String titleImageUrl;
    @SerializedName("type")
    public int type;
}
