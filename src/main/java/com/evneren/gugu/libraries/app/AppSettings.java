/*
 * Gives static access to one PreferenceUtils store named "app_settings", created once when the
 * class loads; getString and put forward to it and preference() exposes it for other calls.
 */
package com.evneren.gugu.libraries.app;

import com.evneren.gugu.libraries.common.PreferenceUtils;

public class AppSettings {
    private static final PreferenceUtils sPreference;
    static {
        sPreference = new PreferenceUtils("app_settings");
    }
    private AppSettings() {}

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
