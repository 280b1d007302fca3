/*
 * Custom IM message body for adding a friend. It keeps no data: getContent and getExt always
 * return null, both setters ignore their argument, and the message type is always the custom body
 * type.
 */
package com.evneren.gugu.modules.im.contact.apply.data;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

/**
 * 加好友消息
 */
public class MessageBodyAddFriend implements IMMessageBody {

    public static final String EXT_ADD_FRIEND = "chuman:addFriend";

    @Override
    public MessageBodyType getMessageType() {
        return MessageBodyType.MESSAGE_BODY_CUSTOM;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public void setContent(String content) {
    }

    @Override
    public String getExt() {
        return null;
    }

    @Override
    public void setExt(String extValue) {
    }
}
