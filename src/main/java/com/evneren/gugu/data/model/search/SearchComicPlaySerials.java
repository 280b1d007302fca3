/*
 * One comic play series search result: its group id, nickname, title and image, all strings read
 * through getters. It uses the same keys as SearchComicSerials.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchComicPlaySerials {
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;

    public String getGroupId() {
        return groupId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }
}
