/*
 * Gson model of one work entry in a home section. JSON keys are mapped to readable field names,
 * and the class is Serializable so an entry can go through Java serialization.
 */
package com.evneren.gugu.data.model.home.section;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SpecialWork implements Serializable {
    @SerializedName("group_id")
    public String id;
    @SerializedName("title_image")
    public String image;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String description;
    @SerializedName("author_id")
    public String authorId;
    @SerializedName("nickname")
    public String authorName;
    /**
     * {"description":"主创类型  0作者，1画手",
     *  "type":0}
     */
    @SerializedName("type")
    public int type;
}
