package com.evneren.gugu.data.component.im.gobelieve.message;

public class GBMessageAddFriendReqSysBody {
    public String reason;
    public String raw;
    public String uuid;

    public String getReason() {
        return reason;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
