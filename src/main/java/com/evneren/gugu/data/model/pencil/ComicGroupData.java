/*
 * Gson model for one comic group entry: its count, type, group id and title image, read through
 * getters. It is Serializable, and every field is a primitive or a String.
 */
package com.evneren.gugu.data.model.pencil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ComicGroupData implements Serializable {
    @SerializedName("count")
    public int count;
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("title_img")
    public String titleImg;
    @SerializedName("type")
    public int type;

    public int getCount() {
        return count;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public int getType() {
        return type;
    }
}
