// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat.common;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

public final class Util {
    private static final AtomicInteger EVENT_INDEX = new AtomicInteger();

    private Util() {}

    public static boolean isNotEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return "";
        }
    }

    /** Counts the events made in this process. */
    public static Integer getEventIndex(Context context) {
        return EVENT_INDEX.incrementAndGet();
    }

    /** 0: no first-install state is recorded. */
    public static int getInstallState(Context context) {
        return 0;
    }

    /** No server time is known, so the difference is 0. */
    public static long getTimeDifference(Context context, boolean refresh) {
        return 0;
    }
}
