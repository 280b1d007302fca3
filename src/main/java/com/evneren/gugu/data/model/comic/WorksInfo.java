/*
 * Gson reads group_list into UserComicWorksGroup entries and has_single as an int. Missing keys
 * leave null and 0.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WorksInfo {
    @SerializedName("group_list")
    public List<UserComicWorksGroup> groupList;
    @SerializedName("has_single")
    public int hasSingle;

    public List<UserComicWorksGroup> getGroupList() {
        return groupList;
    }

    public int getHasSingle() {
        return hasSingle;
    }
}
