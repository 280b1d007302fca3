/*
 * Caches the app's display name, package name, APK path and version once, in a static block that
 * runs when the class is first used, so AppUtils.getApplication() must already return the
 * application by then; the getters just return those cached values. getAppIcon instead loads the
 * icon on every call.
 */
package com.evneren.gugu.libraries.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.evneren.gugu.libraries.common.LogUtils;

public class AppInfo {
    private static String sAppName;
    private static String sPackageName;
    private static String sPackagePath;
    private static String sVersionName;
    private static int sVersionCode;
    static {
        Context context = AppUtils.getApplication();
        PackageManager pm = AppUtils.getApplication().getPackageManager();
        ApplicationInfo ai = context.getApplicationInfo();

        sAppName = ai.name;
        sPackageName = ai.packageName;
        sPackagePath = ai.sourceDir;
        // Overwrites the value taken from ai.name just above, so the getter returns the label
        // resolved through PackageManager.
        sAppName = ai.loadLabel(pm).toString();
        try {
            PackageInfo pi = pm.getPackageInfo(sPackageName, 0);
            sVersionName = pi.versionName;
            sVersionCode = pi.versionCode;
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private AppInfo() {}

    public static String getAppName() {
        return sAppName;
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static String getPackagePath() {
        return sPackagePath;
    }

    public static String getVersionName() {
        return sVersionName;
    }

    public static int getVersionCode() {
        return sVersionCode;
    }

    @Nullable
    public static Drawable getAppIcon() {
        Drawable drawable = null;
        try {
            Context context = AppUtils.getApplication();
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = context.getApplicationInfo();
            // Any exception here is swallowed and null is returned.
            drawable = ai.loadIcon(pm);
        } catch (Exception e) {
            // ignore
        }
        return drawable;
    }
}
