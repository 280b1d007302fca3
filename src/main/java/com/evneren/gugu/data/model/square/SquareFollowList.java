/*
 * Gson wrapper holding a list of posts plus two integer flags, is_show_video and
 * has_attention_topic.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SquareFollowList {
    @SerializedName("list")
    public List<SquarePostInfo> list;
    @SerializedName("is_show_video")
    public int isShowVideo;
    @SerializedName("has_attention_topic")
    public int hasAttentionTopic; //是否更多关注。0否，1是

    public SquareFollowList() {
    }
}
