/*
 * Holds one shared PreferenceUtils bound to the name "app_settings", and offers shortcuts for
 * reading and writing string values through it.
 */
package com.evneren.lib.core.app;

import com.evneren.lib.core.common.PreferenceUtils;

/**
 * Application settings file.
 */
public class AppSettings {
    private static final PreferenceUtils sPreference = new PreferenceUtils("app_settings");
    private AppSettings(){}

    public static PreferenceUtils preference() {
        return sPreference;
    }

    public static String getString(String key) {
        return sPreference.getString(key);
    }

    public static boolean put(String key, String value) {
        return sPreference.put(key, value);
    }
}
