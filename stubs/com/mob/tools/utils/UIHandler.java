// Stand-in for MobTools' UIHandler (ShareSDK helper): posts to the main thread; reaches no service.
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Runs a message on the main thread through the given callback. */
public final class UIHandler {
    private UIHandler() {}

    public static boolean sendMessage(Message msg, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendMessage(msg);
    }
}
