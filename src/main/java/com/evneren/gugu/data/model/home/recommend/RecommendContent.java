package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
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
    public ArrayList<Object> serials;
    @SerializedName("title")
    public CharSequence title;
    @SerializedName("type")
    public int type;
}
