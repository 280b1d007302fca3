package com.evneren.gugu.data.component.im.core.utils;

public class TimeFormatUtil {

    public static CharSequence formatIMConversationTime(Object obj) {
        // MANUAL
    }
}
