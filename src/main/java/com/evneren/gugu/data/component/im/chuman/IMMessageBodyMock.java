package com.evneren.gugu.data.component.im.chuman;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

public class IMMessageBodyMock {
    public String content;
    public String ext;

    public IMMessageBodyMock(IMMessageBody.MessageBodyType messageBodyType) {
        // MANUAL
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }
}
