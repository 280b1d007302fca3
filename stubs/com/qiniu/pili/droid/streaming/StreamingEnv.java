// Stand-in for the Qiniu live-push SDK's StreamingEnv (com.qiniu.pili.droid.streaming); streams nothing, init only records the context.
package com.qiniu.pili.droid.streaming;

import android.content.Context;

public class StreamingEnv {
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
