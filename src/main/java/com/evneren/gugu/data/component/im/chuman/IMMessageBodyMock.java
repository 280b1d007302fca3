/*
 * Holds a message type fixed at construction, plus content and extra text that start null and can
 * be set freely. It keeps them only in memory and does no parsing or checking, for conversations
 * with no underlying IM message.
 */
package com.evneren.gugu.data.component.im.chuman;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

/**
 * A plain message body of a given type, for conversations that hold no real IM message.
 */
public class IMMessageBodyMock implements IMMessageBody {
    private final IMMessageBody.MessageBodyType messageType;
    private String content;
    private String ext;

    public IMMessageBodyMock(IMMessageBody.MessageBodyType messageType) {
        this.messageType = messageType;
    }

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return messageType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public void setExt(String ext) {
        this.ext = ext;
    }
}
