package com.evneren.gugu.common.model.channel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of channel messages of one type, with the unread count of the other type.
 */
public class ListChannelMessage {
    @SerializedName("messages")
    private List<ChannelMessage> messages;
    @SerializedName("other_unread_count")
    private int otherUnreadCount;

    public List<ChannelMessage> getMessages() {
        return messages;
    }

    public int getOtherUnreadCount() {
        return otherUnreadCount;
    }
}
