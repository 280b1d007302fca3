package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendSerial {
    @SerializedName("author")
    public Object author;
    @SerializedName("content_num")
    public String contentNum;
    @SerializedName("description")
    public CharSequence description;
    @SerializedName("follow_num")
    public int followNum;
    @SerializedName("has_follow")
    public int hasFollow;
    @SerializedName("hot_num")
    public int hotNum;
    @SerializedName("id")
    public String id;
    @SerializedName("image")
    public String image;
    @SerializedName("tags")
    public List<String> tags;
    @SerializedName("title")
    public CharSequence title;
    @SerializedName("type")
    public int type;
    @SerializedName("views_total")
    public long viewsTotal;
    @SerializedName("works")
    public List<Object> works;
}
