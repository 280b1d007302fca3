/*
 * Response with a has_friend flag plus an Info block whose message, update time and unread count
 * are strings.
 */
package com.evneren.gugu.modules.im.message.domain;

public class ChatMessageGetFriendChatInfoVal {
    public int has_friend;
    public Info info;

    public class Info {
        public String last_update;
        public String message;
        public String unread_num;
    }
}
