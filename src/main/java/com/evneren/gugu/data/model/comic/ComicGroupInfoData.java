/*
 * Gson splits one JSON object into group_alert, an alert's title and content, and group_info, the
 * group details. Either field stays null when its key is missing.
 */
package com.evneren.gugu.data.model.comic;

import com.google.gson.annotations.SerializedName;

public class ComicGroupInfoData {
    @SerializedName("group_alert")
    public ComicSerialGroupAlert group_alert;
    @SerializedName("group_info")
    public ComicSerialGroupInfo group_info;

    public ComicSerialGroupAlert getGroup_alert() {
        return group_alert;
    }

    public ComicSerialGroupInfo getGroup_info() {
        return group_info;
    }
}
