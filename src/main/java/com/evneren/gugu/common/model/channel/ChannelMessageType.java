package com.evneren.gugu.common.model.channel;

/**
 * 频道消息类型: the two tabs of the channel message list, works first.
 */
public enum ChannelMessageType {
    Works(1),//作品消息
    Notice(2);//通知

    /**
     * Sent as the "type" parameter of the message list.
     */
    public final int code;

    ChannelMessageType(final int code) {
        this.code = code;
    }
}
