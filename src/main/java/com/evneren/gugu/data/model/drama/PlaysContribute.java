/*
 * Gson fills this with one play entry: group id, title and title image, type, the latest drama
 * title and number, view count as text, and categories. category is a List of Object, so Gson
 * fills it with maps, strings or Doubles depending on the JSON, and callers must cast each item.
 * Each getter returns its public field unchanged.
 */
package com.evneren.gugu.data.model.drama;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class PlaysContribute {
    @SerializedName("category")
    public List<Object> category;
    @SerializedName("group_id")
    public String group_id;
    @SerializedName("last_drama_title")
    public String last_drama_title;
    @SerializedName("last_num")
    public int last_num;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("type")
    public int type;
    @SerializedName("view_num")
    public String view_num;

    public List<Object> getCategory() {
        return category;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getLast_drama_title() {
        return last_drama_title;
    }

    public int getLast_num() {
        return last_num;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_image() {
        return title_image;
    }

    public int getType() {
        return type;
    }

    public String getView_num() {
        return view_num;
    }
}
