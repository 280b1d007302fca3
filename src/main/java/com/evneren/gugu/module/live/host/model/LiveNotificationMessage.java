/*
 * A system-style live message whose only data is the int type, taken from the TYPE_ constants.
 */
package com.evneren.gugu.module.live.host.model;

import android.support.v4.util.ObjectsCompat;

public class LiveNotificationMessage extends LiveMessage {
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_LIGHT_START = 1; // 点亮星星
    public static final int TYPE_SHARE = 2; // 分享
    public static final int TYPE_JOIN_IN = 3; // 进入
    public static final int TYPE_FOLLOW = 4; // 关注
    public static final int TYPE_FANS = 5; // 加入粉丝团

    /**
     * Stays TYPE_UNKNOWN for the empty message that parseLiveMessage returns on an unknown
     * subType.
     */
    public int type = TYPE_UNKNOWN;

    /**
     * Compares only type and ignores the inherited sender, so a "follow" notification from one
     * user equals a "follow" from another.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveNotificationMessage message = (LiveNotificationMessage) o;
        return type == message.type;
    }


    /**
     * Hashes type alone, in line with equals.
     */
    @Override
    public int hashCode() {
        return ObjectsCompat.hash(type);
    }
}
