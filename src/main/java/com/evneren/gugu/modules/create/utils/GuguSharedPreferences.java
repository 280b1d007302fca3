package com.evneren.gugu.modules.create.utils;

import android.content.Context;

import com.evneren.gugu.common.utils.ContextUtil;

/**
 * Keeps string values in a named SharedPreferences file of the application.
 */
public class GuguSharedPreferences {

    public static void saveInfo(String key, String value, String fileName) {
        ContextUtil.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * The stored value, or null when there is none.
     */
    public static String getInfo(String key, String fileName) {
        return ContextUtil.getApplication().getSharedPreferences(fileName, Context.MODE_PRIVATE)
                .getString(key, null);
    }
}
