package com.evneren.gugu.data.component.im.core.utils;

/**
 * Time texts of the conversation lists; the same as IMUtil's.
 */
public class TimeFormatUtil {

    public static CharSequence formatIMConversationTime(long timeMillis) {
        return IMUtil.formatIMConversationTime(timeMillis);
    }
}
