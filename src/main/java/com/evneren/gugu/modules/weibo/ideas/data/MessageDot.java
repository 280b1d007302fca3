/*
 * Gson model of two unread counts parsed from JSON; each has-method reports only whether its count
 * is above zero, so zero or negative counts read as nothing unread.
 */
package com.evneren.gugu.modules.weibo.ideas.data;

import com.google.gson.annotations.SerializedName;

public class MessageDot {

    //消息中心
    @SerializedName("region_message_unread")
    public int messages;

    //搜迪圈帖子
    @SerializedName("region_post_unread")
    public int nd;

    public boolean hasMessage() {
        return messages > 0;
    }

    public boolean hasNd() {
        return nd > 0;
    }
}
