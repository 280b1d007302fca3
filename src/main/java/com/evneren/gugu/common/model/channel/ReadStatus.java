package com.evneren.gugu.common.model.channel;

/**
 * Whether a channel message has been read.
 */
public enum ReadStatus {
    Unread,
    Read
}
