package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageSysBody {
    String getContent();
    IMMessageBody.MessageBodyType getMessageType();
    void setContent(String text);
}
