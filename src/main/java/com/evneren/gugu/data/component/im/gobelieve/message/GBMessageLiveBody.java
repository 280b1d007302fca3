/*
 * Custom-type message body that holds a version string and an untyped extData object. getContent
 * always returns null and setContent discards its argument, so this body never has text content.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

public class GBMessageLiveBody extends GBMessageBody {
    private String version;
    private Object extData;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_CUSTOM;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Object getExtData() {
        return extData;
    }

    public void setExtData(Object extData) {
        this.extData = extData;
    }

    @Override
    public String getContent() {
        return null;
    }

    @Override
    public void setContent(String content) {

    }
}
