/*
 * A comic series search result that adds a count and two display flags to the fields of
 * SearchComicSerials, with setters for those three. Its keys and setters match
 * SearchChannelEntity, except that group_id and nickname replace channel_id and nick_name.
 */
package com.evneren.gugu.data.model.search;

import com.google.gson.annotations.SerializedName;

public class SearchComicSerialsEntity {
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("num")
    public int num;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String titleImage;
    /**
     * Absent flag keys parse as false. The setters let each entry's flags be changed after parsing
     * without touching the other fields.
     */
    @SerializedName("has_line")
    public boolean hasLine;
    @SerializedName("has_title_bar")
    public boolean hasTitleBar;

    public String getGroupId() {
        return groupId;
    }

    public String getNickname() {
        return nickname;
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

    public void setNum(int num) {
        this.num = num;
    }
}
