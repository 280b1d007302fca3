package com.evneren.gugu.data.component.im.gobelieve.message;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

/**
 * Base of the GoBelieve message bodies. raw is the JSON sent and stored, uuid the message's ID
 * inside it, state the content state kept in the message table, and extObj a body carried along,
 * e.g. the talk body of a text message. A body that names no type is shown as text.
 */
public abstract class GBMessageBody implements IMMessageBody {
    private transient String raw;
    private transient String uuid;
    private transient int state;
    private transient String ext;
    private transient Object extObj;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_TXT;
    }

    @Override
    public abstract String getContent();

    @Override
    public abstract void setContent(String content);

    @Override
    public String getExt() {
        return ext;
    }

    @Override
    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public Object getExtObj() {
        return extObj;
    }

    public void setExtObj(Object extObj) {
        this.extObj = extObj;
    }
}
