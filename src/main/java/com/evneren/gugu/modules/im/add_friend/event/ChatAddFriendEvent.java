/*
 * Carries an integer event type with an untyped payload; the only type defined is
 * CHAT_ADD_FRIEND_SEND.
 */
package com.evneren.gugu.modules.im.add_friend.event;

public class ChatAddFriendEvent {
    public static final int CHAT_ADD_FRIEND_SEND = 1;
    public int type;
    public Object data;

    public ChatAddFriendEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
