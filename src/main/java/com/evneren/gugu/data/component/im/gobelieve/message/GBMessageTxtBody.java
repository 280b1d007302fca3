package com.evneren.gugu.data.component.im.gobelieve.message;

public class GBMessageTxtBody {
    public CharSequence content;
    public GBMessageTalkSysBody extObj;
    public String raw;
    public String uuid;

    public CharSequence getContent() {
        return content;
    }

    public GBMessageTalkSysBody getExtObj() {
        return extObj;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
