package com.evneren.gugu.data.component.im.gobelieve.message;

import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import java.io.File;

public class GBMessageBody {
    public CharSequence content;
    public IMMessageBody.MessageBodyType messageType;
    public String raw;
    public int state;
    public String uuid;
    public GBMessageTalkSysBody extObj;

    public CharSequence getContent() {
        return content;
    }

    public IMMessageBody.MessageBodyType getMessageType() {
        return messageType;
    }

    public String getRaw() {
        return raw;
    }

    public int getState() {
        return state;
    }

    public String getUuid() {
        return uuid;
    }

    public void setExtObj(GBMessageTalkSysBody extObj) {
        this.extObj = extObj;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public File getLocalFile() {
        // MANUAL override
    }

    public String getMineType() {
        // MANUAL override
    }

    public String getNetUrl() {
        // MANUAL override
    }

    public long getSize() {
        // MANUAL override
    }

    public void setContent(String text) {
        // MANUAL override
    }

    public void setLocalFile(File file) {
        // MANUAL override
    }

    public void setMineType(String text) {
        // MANUAL override
    }

    public void setNetUrl(String text) {
        // MANUAL override
    }

    public void setSize(long value) {
        // MANUAL override
    }
}
