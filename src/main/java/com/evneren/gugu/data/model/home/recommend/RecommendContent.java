/*
 * One recommended block: texts and images, a jump target given by id, type and URL, and its
 * serials held twice, once as typed RecommendSerial objects and once as raw JsonObject entries
 * under _serials_json.
 */
package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendContent {
    @SerializedName("_serials_json")
    public List<JsonObject> _serialsJson;
    @SerializedName("icon")
    public String icon;
    @SerializedName("image")
    public String image;
    @SerializedName("jump_id")
    public String jumpId;
    @SerializedName("jump_type")
    public int jumpType;
    @SerializedName("jump_url")
    public String jumpUrl;
    @SerializedName("serials")
    public List<RecommendSerial> serials;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
}
