package com.evneren.gugu.data.component.im.gobelieve.message;

public class GBMessageNotifySysBody {
    public int level;
    public String name;
    public long receiverId;
    public String roomId;
    public long senderId;
    public int stype;
    public int timestamp;

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public String getRoomId() {
        return roomId;
    }

    public long getSenderId() {
        return senderId;
    }

    public int getStype() {
        return stype;
    }

    public int getTimestamp() {
        return timestamp;
    }
}
