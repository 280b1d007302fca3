package com.evneren.gugu.module.friend;

/**
 * Posted when the unread state of the friend tab changed; hasUnread tells whether something is
 * unread now.
 */
public class UnreadChangedEvent {

    public final boolean hasUnread;

    public UnreadChangedEvent(boolean hasUnread) {
        this.hasUnread = hasUnread;
    }
}
