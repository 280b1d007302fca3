/*
 * Holds one channel as Gson reads it, each JSON key mapped onto a field of the same name. Most
 * numbers are ints and texts and images are strings. tag_list nests ChannelTag objects, while tags
 * keeps a plain string beside it. The class is marked Serializable.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Channel implements Serializable {
    @SerializedName("allow_apply")
    public int allow_apply;
    @SerializedName("allow_pos")
    public int allow_pos;
    @SerializedName("channel_id")
    public String channel_id;
    @SerializedName("channel_type")
    public int channel_type;
    @SerializedName("content_num")
    public int content_num;
    @SerializedName("desc")
    public String desc;
    /**
     * This is the only long in the class, so a value above 2147483647 fits here but would not fit
     * the int counts such as follow_num.
     */
    @SerializedName("flw_str")
    public long flw_str;
    @SerializedName("follow_num")
    public int follow_num;
    @SerializedName("intro_url")
    public String intro_url;
    @SerializedName("left_num")
    public int left_num;
    @SerializedName("member_apply_new")
    public String member_apply_new;
    @SerializedName("member_type")
    public int member_type;
    @SerializedName("need_audit")
    public int need_audit;
    @SerializedName("rvw_str")
    public String rvw_str;
    @SerializedName("status")
    public int status;
    @SerializedName("tag")
    public int tag;
    @SerializedName("tag_list")
    public List<ChannelTag> tag_list;
    @SerializedName("tags")
    public String tags;
    @SerializedName("title")
    public String title;
    @SerializedName("title_image")
    public String title_image;
    @SerializedName("unread_num")
    public int unread_num;
}
