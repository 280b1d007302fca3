// Stand-in for the Alibaba wxlib process helper (YW IM SDK): reports a single main process.
package com.alibaba.wxlib.util;

import android.content.Context;

public final class SysUtil {
    private static Context application;

    private SysUtil() {}

    public static void setApplication(Context context) {
        application = context;
    }

    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }

    public static boolean isMainProcess() {
        return true;
    }
}
