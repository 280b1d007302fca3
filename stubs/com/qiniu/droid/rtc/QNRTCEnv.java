// Stand-in for the Qiniu RTC SDK's QNRTCEnv (com.qiniu.droid.rtc); connects nothing, init only records the context.
package com.qiniu.droid.rtc;

import android.content.Context;

public class QNRTCEnv {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
