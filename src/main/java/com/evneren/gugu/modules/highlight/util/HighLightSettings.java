/*
 * Keeps per-user flags in the app's shared preferences that decide whether each in-app guide
 * should still be shown. Every key is prefixed with the current user id and "_", so each account
 * has its own flags. A key that has never been written reads as true, so a guide shows until it is
 * switched off. Each getHL method first applies gates (prefix(), registration, or being in a
 * guide) and only then reads the stored flag.
 */
package com.evneren.gugu.modules.highlight.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneren.gugu.common.utils.Constants;
import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.Settings;
import com.evneren.gugu.data.center.SettingsManagement;

public class HighLightSettings {

    /**
     * Opened once, when the class is first loaded, from the application context. The application
     * must already be available before any member of this class is used.
     */
    private static SharedPreferences shared = GuGuContextUtil.getApplication().getSharedPreferences(Constants.KEY_FILE_SHARED_PREFS, Context.MODE_PRIVATE);

    @Deprecated()
    public static final String HL_33 = "HL_33_Deprecated";
    @Deprecated()
    public static final String HL_34 = "HL_34_Deprecated";
    /**
     * Several constants store under a different key than their name: HL_39 uses "HL_48", HL_50
     * uses "HL_43", HL_50_1 uses "HL_44", and HL_50_2 uses "HL_30". Changing any of these strings
     * makes every user's saved flag read as true again.
     */
    public static final String HL_39 = "HL_48";
    public static final String HL_46 = "HL_46";
    public static final String HL_47 = "HL_47";
    public static final String HL_50 = "HL_43";
    public static final String HL_50_1 = "HL_44";
    public static final String HL_50_2 = "HL_30";
    public static final String HL_3 = "HL_3";
    public static final String HL_4 = "HL_4";
    public static final String HL_5 = "HL_5";
    public static final String HL_6_7_8 = "HL_6_7_8";
    public static final String HL_9_10 = "HL_9_10";
    public static final String HL_11 = "HL_11";
    public static final String HL_28 = "HL_28";
    public static final String HL_45 = "HL_45";
    public static final String HL_49 = "HL_49";
    /**
     * "HL_43", "HL_44" and "HL_48" are already the stored keys of HL_50, HL_50_1 and HL_39, so
     * these guides keep keys of their own.
     */
    public static final String HL_43 = "HL_43_group_add";
    public static final String HL_44 = "HL_44_group_sort_del";
    public static final String HL_48 = "HL_48_tribe_fresh_comic";


    /**
     * 手动关闭引导
     * @param key 对应引导key
     */
    public static void setHighLightKey(String key) {
        // Closing a guide writes false under the user-prefixed key. apply() writes to disk in the
        // background, but later reads in the same process already see the new value.
        key = getKeyPrefixUserID(key);
        shared.edit().putBoolean(key, false).apply();
    }

    /**
     * 设置引导是否仍需显示
     * @param key 对应引导key
     * @param isShow true时该引导重新显示
     */
    public static void setHighLightKey(String key, boolean isShow) {
        // Passing true turns the guide back on for the current user only.
        key = getKeyPrefixUserID(key);
        shared.edit().putBoolean(key, isShow).apply();
    }

    private static String getKeyPrefixUserID(String key) {
        // For example, user id 123 and key "HL_3" give "123_HL_3". After switching accounts, a
        // different prefix is read, so each account keeps its own set of closed guides.
        return SettingsManagement.getUserId() + "_" + key;
    }

    /**
     * 当前用户的某引导是否仍需显示
     * @param name 对应引导key
     * @return 未被关闭时为true
     */
    public static boolean getIsShowByKey(String name) {
        name = getKeyPrefixUserID(name);
        // Falls back to true when the prefixed key is missing, so a new account sees every guide
        // whose gates pass.
        return shared.getBoolean(name, true);
    }

    /**
     * 前缀
     * @return 非新用户或已在引导中时为true
     */
    public static boolean prefix() {
        // Returns true, which blocks a guide, for any user who is not fresh or who is already
        // inside a guide.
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

        // The stored key is "HL_48", which differs from the HL_48 constant's
        // "HL_48_tribe_fresh_comic", so the two guides have separate flags.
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
            // Unlike prefix(), only the in-guide state blocks this guide here, so a user who is
            // not fresh can still see it.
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
            // Only registration gates this guide; neither the fresh-user state nor the in-guide
            // state is checked.
            return false;
        }

        return getIsShowByKey(HL_50_2);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL3() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_3);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL4() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_4);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL5() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_5);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL6_7_8() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_6_7_8);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL9_10() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_9_10);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL11() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_11);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL28() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        return getIsShowByKey(HL_28);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL43() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        // Reads "HL_43_group_add", not HL_50's stored key "HL_43".
        return getIsShowByKey(HL_43);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL44() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        // Reads "HL_44_group_sort_del", not HL_50_1's stored key "HL_44".
        return getIsShowByKey(HL_44);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL45() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        return getIsShowByKey(HL_45);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL48() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        return getIsShowByKey(HL_48);
    }

    /**
     * @return 是否显示引导
     */
    public static boolean getHL49() {
        //1.特殊Prefix用户
        if (prefix()) {
            return false;
        }

        //2.登录
        if (!Settings.isRegistered()) {
            return false;
        }

        return getIsShowByKey(HL_49);
    }
}
