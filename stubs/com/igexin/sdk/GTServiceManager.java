// Stand-in for the Getui push SDK (com.igexin.sdk): delivers what the back end's push server sends (see PushManager).
package com.igexin.sdk;

import android.content.Context;

public final class GTServiceManager {
    /** Set by the SDK's own push service when it runs; the stand-in runs none (it polls from a thread), so it stays null. */
    public static Context context;

    private GTServiceManager() {}
}
