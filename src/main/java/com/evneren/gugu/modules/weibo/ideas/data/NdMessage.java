/*
 * Gson model for one post entry from JSON. It holds the id, title, content, the publish time as an
 * unparsed string and a nested Region object. The remaining fields are plain ints copied straight
 * from JSON, and nothing in this class turns them into booleans.
 */
package com.evneren.gugu.modules.weibo.ideas.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.modules.home.square.region.Region;

public class NdMessage {
    @SerializedName("post_id")
    public String postId;
    @SerializedName("content")
    public String content;
    @SerializedName("title")
    public String title;
    @SerializedName("publish_time")
    public String timeStr;
    @SerializedName("region_info")
    public Region belongRegion;

    @SerializedName("has_new")
    public int newComments;

    @SerializedName("is_official")
    public int hasOfficialIcon;

    @SerializedName("is_popular")
    public int hasPopIcon;

    @SerializedName("is_top")
    public int hasTopIcon;

    @SerializedName("is_selected")
    public int hasJinIcon;

}
