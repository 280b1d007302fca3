package com.evneren.lib.core.app;

import android.provider.Settings;

import com.evneren.lib.core.security.EncryptUtils;

/**
 * Device information.
 */
public class DeviceInfo {

    /**
     * An id for this device: md5 of the Android id (or of the device model when that is unset).
     */
    public static String getAppDeviceId() {
        String androidId = null;
        if (AppUtils.getApplication() != null) {
            androidId = Settings.Secure.getString(AppUtils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (androidId == null || androidId.isEmpty()) {
            androidId = android.os.Build.MODEL + android.os.Build.SERIAL;
        }
        return EncryptUtils.md5(androidId);
    }
}
