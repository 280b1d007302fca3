/*
 * Holds one system conversation entry: its time, message text, system object, type and unread
 * count. All fields are public; only the time and unread count have setters, so the others are
 * assigned directly.
 */
package com.evneren.gugu.data.component.im.chuman.domain;

import com.evneren.gugu.data.component.im.core.contact.IMSysObj;

public class SysConversationRef {
    public long lastUpdate;
    public String message;
    public IMSysObj obj;
    public int type;
    public int unreadNum;

    public long getLastUpdate() {
        return lastUpdate;
    }

    public String getMessage() {
        return message;
    }

    public IMSysObj getObj() {
        return obj;
    }

    public int getType() {
        return type;
    }

    public int getUnreadNum() {
        return unreadNum;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setUnreadNum(int unreadNum) {
        this.unreadNum = unreadNum;
    }
}
