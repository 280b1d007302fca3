package com.evneren.gugu.data.component.im.core.utils;

import android.os.Bundle;
import com.evneren.gugu.modules.im.chat.ChatActivity;
import java.io.File;

public class IMUtil {

    public static CharSequence formatIMChatTime(long value) {
        // MANUAL
    }

    public static CharSequence formatIMConversationTime(long value) {
        // MANUAL
    }

    public static String getGroupID(String text) {
        // MANUAL
    }

    public static Bundle getGroupType(String text) {
        // MANUAL
    }

    public static String getIMGroupID(int value, String text) {
        // MANUAL
    }

    public static boolean isSingleActivity(ChatActivity chatActivity) {
        // MANUAL
    }

    public static Object newIMAudioFileName(File file) {
        // MANUAL
    }

    public static Object newIMImageFileName(File file) {
        // MANUAL
    }
}
