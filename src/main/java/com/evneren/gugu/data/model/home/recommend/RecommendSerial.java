/*
 * Summarises one recommended serial: its author as a User, its counters, follow state and tags,
 * and the works it contains as SerialsInfo entries.
 */
package com.evneren.gugu.data.model.home.recommend;

import com.evneren.gugu.data.model.user.User;
import com.evneren.gugu.data.model.works.SerialsInfo;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendSerial {
    @SerializedName("author")
    public User author;
    /**
     * contentNum and viewsTotal are long, unlike the int follow and hot counts, so they can hold
     * values past the int range.
     */
    @SerializedName("content_num")
    public long contentNum;
    @SerializedName("description")
    public String description;
    @SerializedName("follow_num")
    public int followNum;
    /**
     * has_follow is an int flag, not a boolean.
     */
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
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("views_total")
    public long viewsTotal;
    @SerializedName("works")
    public List<SerialsInfo> works;
}
