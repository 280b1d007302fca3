/*
 * Reads the running application's display label, package name, installed package path and version
 * data once, in a static initializer that runs the first time any member of the class is used. The
 * getters then return those cached static fields. AppUtils.getApplication() must already return
 * the application before this class is first touched, or the initializer fails. Only the icon is
 * loaded fresh on each call.
 */
package com.evneren.lib.core.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.evneren.lib.core.common.LogUtils;

/**
 * App package information
 */
public class AppInfo {
    private static String sAppName;
    private static String sPackageName;
    private static String sPackagePath;
    private static String sVersionName;
    private static int sVersionCode;

    static {
        Context app   = AppUtils.getApplication();
        PackageManager packageManager = AppUtils.getApplication().getPackageManager();

        ApplicationInfo info = app.getApplicationInfo();
        sAppName = info.name;
        sPackageName = info.packageName;
        sPackagePath = info.sourceDir;
        // The final name is the label resolved through the package manager, so a label given as a
        // string resource comes back as its display text.
        sAppName     = info.loadLabel(packageManager).toString();

        // If the package lookup throws, the error is only logged; the version name then stays null
        // and the version code stays 0.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(sPackageName, 0);
            sVersionName = packageInfo.versionName;
            sVersionCode = packageInfo.versionCode;
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    private AppInfo(){}

    /**
     * Get the application name.
     */
    public static String getAppName() {
        return sAppName;
    }

    /**
     * Get application package name.
     */
    public static String getPackageName() {
        return sPackageName;
    }

    /**
     * Get the application package path.
     */
    public static String getPackagePath() {
        return sPackagePath;
    }

    /**
     * Get application version name.
     */
    public static String getVersionName() {
        return sVersionName;
    }

    /**
     * Get application version code.
     */
    public static int getVersionCode() {
        return sVersionCode;
    }

    /**
     * Get the app logo
     */
    @Nullable
    public static Drawable getAppIcon() {
        // Any exception while loading the icon makes this return null, as the @Nullable annotation
        // promises.
        try {
            Context app   = AppUtils.getApplication();
            PackageManager packageManager = app.getPackageManager();
            ApplicationInfo info = app.getApplicationInfo();
            return info.loadIcon(packageManager);
        } catch (Exception e) {
            return null;
        }
    }
}
