package com.evneren.gugu.data.component.im.gobelieve.message;

public class GBMessageEmojiSysBody {
    public String id;
    public String raw;
    public String uuid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
