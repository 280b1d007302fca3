package com.evneren.gugu.modules.new_user.event;

/**
 * Header action event. type holds one of the EVENT_ constants below.
 */
public class NormalHeaderItemEvent {
    /** 切图 */
    public static final int EVENT_CHANGE_TYPE = 0x5d;

    public static final int EVENT_SETTINGS = 0x5e;

    public NormalHeaderItemEvent(int type) {
        this.type = type;
    }

    public int type;
}
