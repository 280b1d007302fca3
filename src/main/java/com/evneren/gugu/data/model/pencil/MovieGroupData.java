/*
 * Serializable Gson model holding only a movie group's id and title image, each read through a
 * getter. A missing key leaves its field null.
 */
package com.evneren.gugu.data.model.pencil;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MovieGroupData implements Serializable {
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("title_img")
    public String titleImg;

    public String getGroupId() {
        return groupId;
    }

    public String getTitleImg() {
        return titleImg;
    }
}
