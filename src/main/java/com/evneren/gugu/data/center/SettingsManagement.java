/*
 * Gives static access to the app's settings: one global PreferenceUtils store built once, plus a
 * per-user UserSettings store picked by the current user id. user() reads the id from the global
 * store on every call and builds a new UserSettings whenever that id changes, using "0" when no id
 * is stored. Callers should therefore call user() each time rather than keep the returned object
 * across a login or logout. Login state, token and device id live in the global store, as does the
 * per-day launch counter updated by appStartup.
 */
package com.evneren.gugu.data.center;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.lib.core.app.AppSettings;
import com.evneren.lib.core.app.DeviceInfo;
import com.evneren.lib.core.common.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 统一的settings 管理类
 */

public class SettingsManagement {
    /**
     * Cache of the most recently built per-user store, which user() replaces whenever the current
     * id differs from its name.
     */
    private static UserSettings sUserSettings;
    private static final PreferenceUtils sGlobalSettings = new PreferenceUtils("chuman_settings", "guguapp_settings");
    public static PreferenceUtils global() {
        return sGlobalSettings;
    }
    public static UserSettings user(){
        String userId = getUserId();
        // Every logged-out state maps to the same "0" store, so values written before login stay
        // under "0" rather than under the new account.
        if (TextUtils.isEmpty(userId)) userId = "0";
        // After a login, logout or account switch the id no longer matches the cached store's
        // name, so a new store is created for that id.
        if (sUserSettings == null || !userId.equals(sUserSettings.getName())) {
            sUserSettings = new UserSettings(userId);
        }
        return sUserSettings;
    }
    private SettingsManagement(){}
    @NonNull
    public static String getUserId(){
        String userId = global().getString(SettingConstant.KEY_USER_ID);
        // 兼容旧版存储的用户id
        if (TextUtils.isEmpty(userId)) {
            // This lookup can still return empty; user() and isLogin both handle that case.
            userId = global().getString(SettingConstant.KEY_USER_ID, "", "UserId");
        }
        return userId;
    }
    public static boolean setUserId(@Nullable String userId){
        return global().put(SettingConstant.KEY_USER_ID, userId);
    }
    @NonNull
    public static String getUserToken(){
        return global().getString(SettingConstant.KEY_UNIQUE_IDENTIFIER);
    }
    public static boolean setUserToken(@Nullable String token){
        return global().put(SettingConstant.KEY_UNIQUE_IDENTIFIER, token);
    }
    @SuppressLint("MissingPermission")
    public static String getDeviceID(){
        String did = global().getString(SettingConstant.DEVICE_UUID);
        // The migration copies the old value into AppSettings and deletes it here. The returned id
        // always comes from DeviceInfo, whether or not a migration happened.
        if(!TextUtils.isEmpty(did)){
            AppSettings.put("KEY_APP_DEVICE_ID",did);
            global().remove(SettingConstant.DEVICE_UUID);
        }
        return DeviceInfo.getAppDeviceId();
    }
    /** 是否已登录*/
    public static boolean isLogin(){
        // Both the registered flag and a non-empty id are required. A stored id with the flag
        // unset still counts as logged out.
        return global().getBoolean(SettingConstant.KEY_REGISTERED) && !TextUtils.isEmpty(getUserId());
    }
    public static void setComicClubId(String id){
        // A null id is stored as "0", matching the getter's default.
        user().put(SettingConstant.COMIC_CLUB_ID, id == null ? "0" : id);
    }
    public static String getComicClubId(){
        return user().getString(SettingConstant.COMIC_CLUB_ID, "0");
    }

    private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    public static void appStartup(){
        String currentDate = sDateFormat.format(System.currentTimeMillis());
        String lastOpenDate = global().getString(SettingConstant.KEY_APP_LAST_OPEN_DATE, null);
        // A date change is detected by string inequality, and a missing stored date (null) also
        // counts as a new day. For example, the first launch on a new day stores 1, and a third
        // launch that day turns the stored 2 into 3.
        if (!TextUtils.equals(lastOpenDate, currentDate)){
            global().put(SettingConstant.KEY_APP_LAST_OPEN_DATE, currentDate);
            global().put(SettingConstant.KEY_APP_OPEN_TIMES_IN_DATE, 1);
        } else {
            int times = global().getInt(SettingConstant.KEY_APP_OPEN_TIMES_IN_DATE, 0);
            times++;
            global().put(SettingConstant.KEY_APP_OPEN_TIMES_IN_DATE, times);
        }
    }

    public static int getTodayAppOpenTimes() {
        // Reads 1 when appStartup has never stored a count.
        return global().getInt(SettingConstant.KEY_APP_OPEN_TIMES_IN_DATE, 1);
    }
}
