/*
 * One single-work search result, identified by single_id rather than a group id. It also holds a
 * nickname, title, image and an int type that stays 0 when the key is absent.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchSingleWorks {
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("single_id")
    public String singleId;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    @SerializedName("type")
    public int type;

    public String getNickname() {
        return nickname;
    }

    public String getSingleId() {
        return singleId;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public int getType() {
        return type;
    }
}
