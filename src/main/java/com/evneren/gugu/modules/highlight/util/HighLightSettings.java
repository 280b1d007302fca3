package com.evneren.gugu.modules.highlight.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;

/**
 * Per-user flags for whether each highlight guide should still show. Keys are prefixed with the
 * current user id, so closing a guide under one account does not hide it for another.
 */
public class HighLightSettings {

    private static SharedPreferences shared = GuGuContextUtil.getApplication().getSharedPreferences(Constants.KEY_FILE_SHARED_PREFS, Context.MODE_PRIVATE);

    @Deprecated()
    public static final String HL_33 = "HL_33_Deprecated";
    @Deprecated()
    public static final String HL_34 = "HL_34_Deprecated";
    /**
     * The key stored is the string value, not the constant name; HL_39 is saved as
     * "<userId>_HL_48". Changing a value makes every user see that guide again.
     */
    public static final String HL_39 = "HL_48";
    public static final String HL_46 = "HL_46";
    public static final String HL_47 = "HL_47";
    public static final String HL_50 = "HL_43";
    public static final String HL_50_1 = "HL_44";
    public static final String HL_50_2 = "HL_30";


    /**
     * 手动关闭引导
     * @param key 对应引导key
     */
    public static void setHighLightKey(String key) {
        key = getKeyPrefixUserID(key);
        // Only false is ever written; a missing key means the guide still shows.
        shared.edit().putBoolean(key, false).apply();
    }

    private static String getKeyPrefixUserID(String key) {
        // For example, user id 42 and HL_46 give "42_HL_46".
        return SettingsManagement.getUserId() + "_" + key;
    }

    /**
     * 当前用户的某引导是否仍需显示
     * @param name 对应引导key
     * @return 未被关闭时为true
     */
    public static boolean getIsShowByKey(String name) {
        name = getKeyPrefixUserID(name);
        return shared.getBoolean(name, true);
    }

    /**
     * 前缀
     * @return 非新用户或已在引导中时为true
     */
    public static boolean prefix() {
        // Users who are not fresh, or who are already inside a guide, are excluded from the guides
        // that check this.
        return !Settings.isFreshUser() || Settings.isInHighLight();
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL39() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        return getIsShowByKey(HL_39);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL46() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_46);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL47() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_47);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL50() {
        //1.已在引导中
        if (Settings.isInHighLight()) {
            // Unlike HL39, HL46 and HL47, this skips prefix(), so users who are not fresh can
            // still get it; only a guide already running blocks it.
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        return getIsShowByKey(HL_50);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL50_2() {
        //2.登录
        if (!Settings.isRegistered()) {
            // No fresh-user or in-guide check here; being registered is the only condition.
            return false;
        }

        return getIsShowByKey(HL_50_2);
    }
}
