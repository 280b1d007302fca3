package com.evneren.gugu.utils;

import android.os.Environment;

/**
 * Whether external storage can be written.
 */
public class SDCardUtils {

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
