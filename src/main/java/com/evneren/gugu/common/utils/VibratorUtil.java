/*
 * Asks the activity for the system vibrator service and, when the device returns one, vibrates
 * once for the given number of milliseconds.
 */
package com.evneren.gugu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibrations, e.g. when a drag starts.
 */
public class VibratorUtil {

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
