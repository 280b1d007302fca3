package com.evneren.gugu.data.component.im.gobelieve.message;

import android.os.Bundle;

public class GBMessageTalkSysBody {
    public Bundle senderId;
    public String title;
    public int type;
    public String raw;
    public String uuid;

    public Bundle getSenderId() {
        return senderId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
