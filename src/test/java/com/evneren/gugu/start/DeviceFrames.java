package com.evneren.gugu.start;

import android.os.Handler;
import android.os.Looper;
import android.view.DisplayEventReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

/**
 * The device's display as the host gives it (src/test/resources/robolectric.properties names it for the
 * start, its runs and the tests): frames come one frame delay (15 ms) apart on the host's clock. As under
 * Robolectric, an asked-for frame comes at once and moves the clock on by the frame delay; but where each
 * frame asks for the next (a layout listener that requests a layout, a repeating view animation), which
 * under Robolectric keeps the looper busy for ever, only AT_ONCE frames in a row come so. The following
 * ones wait for their time, as on a device: the choreographer is paused and an empty message is posted
 * for that time, so idling the main looper for a while runs the frames that fall in it.
 */
@Implements(value = DisplayEventReceiver.class, isInAndroidSdk = false)
public class DeviceFrames extends ShadowDisplayEventReceiver {
    /** Three seconds of frames. */
    private static final int AT_ONCE = 200;
    /** How many frames in a row have asked for the next. */
    private static int inARow;

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        boolean fromAFrame = false;
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            fromAFrame |= e.getClassName().equals("android.view.Choreographer") && e.getMethodName().endsWith("doFrame");
        }
        inARow = fromAFrame ? inARow + 1 : 0;
        boolean atOnce = inARow < AT_ONCE;
        ShadowChoreographer.setPaused(!atOnce);
        ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
        long due = ShadowChoreographer.getNextVsyncTimeNanos();
        Looper looper = Looper.myLooper();
        if (!atOnce && looper != null && due > 0) {
            new Handler(looper).postAtTime(() -> { }, (due + 999_999) / 1_000_000);
        }
    }
}
