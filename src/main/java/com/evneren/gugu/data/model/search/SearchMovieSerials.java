/*
 * One movie series search result. Its nickname comes from the nick_name key, unlike the comic
 * series types, which read nickname.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchMovieSerials {
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;

    public String getGroupId() {
        return groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }
}
