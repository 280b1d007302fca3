/*
 * Holds a channel summary from JSON, with camelCase fields mapped through @SerializedName, tags as
 * a list of Tag objects and lastUpdate kept as a raw string. Unlike Channel, it is not
 * Serializable and has no getters.
 */
package com.evneren.gugu.data.model.channel;

import com.evneren.gugu.data.model.tag.Tag;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ChannelInfo {
    @SerializedName("allow_apply")
    public int allowApply;
    @SerializedName("description")
    public String description;
    @SerializedName("id")
    public String id;
    @SerializedName("image_cover")
    public String imageCover;
    @SerializedName("last_update")
    public String lastUpdate;
    @SerializedName("status")
    public int status;
    @SerializedName("tags")
    public List<Tag> tags;
    @SerializedName("title")
    public String title;
    @SerializedName("unread_num")
    public int unreadNum;
    @SerializedName("works_num")
    public int worksNum;
}
