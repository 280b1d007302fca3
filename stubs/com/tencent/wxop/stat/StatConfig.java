// Stand-in for the Tencent MTA analytics SDK (com.tencent.wxop.stat): reports nothing to any server; values come from this device only.
package com.tencent.wxop.stat;

import android.content.Context;

/** No key, channel, user id or mid is configured for the stand-in. */
public final class StatConfig {
    private StatConfig() {}

    public static String getAppKey(Context context) { return null; }

    public static String getInstallChannel(Context context) { return null; }

    public static String getCustomUserId(Context context) { return null; }

    public static String getLocalMidOnly(Context context) { return null; }
}
