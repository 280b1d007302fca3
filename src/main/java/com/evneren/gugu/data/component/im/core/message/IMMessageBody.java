package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageBody {
    MessageBodyType getMessageType();

    /**
     * The text of a text body, or the summary shown for other bodies.
     */
    String getContent();

    void setContent(String content);

    String getExt();

    void setExt(String ext);

    enum MessageBodyType {
        MESSAGE_BODY_TXT, MESSAGE_BODY_IMAGE, MESSAGE_BODY_VOICE, MESSAGE_BODY_CUSTOM, MESSAGE_BODY_FILE, MESSAGE_BODY_SYS
    }
}
