/*
 * Starts push once on the first broadcast it receives. The static isStart flag is never cleared
 * here, so later broadcasts, even after a stop, only log.
 */
package com.evneren.gugu.component.push;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evneren.lib.core.common.LogUtils;

public class GuguPushReceiver extends BroadcastReceiver {
    private static boolean isStart;

    public GuguPushReceiver() {
    }

    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("onReceive  " + this + "  isStart:" + isStart);
        if (isStart) {
            return;
        }
        isStart = true;
        GuguPushManager.start();
    }
}
