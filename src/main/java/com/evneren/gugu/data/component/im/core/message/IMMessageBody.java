package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageBody {
    CharSequence getContent();
    CharSequence getExt();
    IMMessageBody.MessageBodyType getMessageType();
    void setContent(String text);
    void setExt(String text);

    public enum MessageBodyType {
        MESSAGE_BODY_TXT, MESSAGE_BODY_IMAGE, MESSAGE_BODY_VOICE, MESSAGE_BODY_CUSTOM, MESSAGE_BODY_FILE, MESSAGE_BODY_SYS;
    }
}
