/*
 * One channel search result: its id, nickname, title, image and a count from the reply, plus two
 * display flags. The flags hasLine and hasTitleBar have setters, like num, so code that builds a
 * result list can change them on each entry after parsing.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchChannelEntity {
    @SerializedName("channel_id")
    public String channelId;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("num")
    public int num;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    /**
     * If the JSON lacks these keys, Gson leaves both flags false, the Java default.
     */
    @SerializedName("has_line")
    public boolean hasLine;
    @SerializedName("has_title_bar")
    public boolean hasTitleBar;

    public String getChannelId() {
        return channelId;
    }

    public String getNickName() {
        return nickName;
    }

    public int getNum() {
        return num;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleImage() {
        return titleImage;
    }

    public boolean isHasLine() {
        return hasLine;
    }

    public boolean isHasTitleBar() {
        return hasTitleBar;
    }

    public void setHasLine(boolean hasLine) {
        this.hasLine = hasLine;
    }

    public void setHasTitleBar(boolean hasTitleBar) {
        this.hasTitleBar = hasTitleBar;
    }

    /**
     * Overwrites the parsed count in place on this entry.
     */
    public void setNum(int num) {
        this.num = num;
    }
}
