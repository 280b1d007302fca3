package com.evneren.gugu.start;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayEventReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDisplayEventReceiver;

/**
 * The device's display as the host gives it (src/test/resources/robolectric.properties names it for the
 * start, its runs and the tests): frames come one frame delay (15 ms) apart, as a device's vsync does.
 * Robolectric's own display runs every asked-for frame at once and moves the clock on with it, so a
 * screen that asks for a frame in every frame (a layout listener that requests a layout, a repeating view
 * animation) keeps the looper busy for ever. Here only a frame asked for after the display has been idle
 * for a frame comes at once (as Robolectric runs it: the clock moves on by the frame delay); one asked
 * for sooner waits for its time: the choreographer is paused and an empty message is posted for that
 * time, so idling the main looper for a while runs the frames that fall in it.
 */
@Implements(value = DisplayEventReceiver.class, isInAndroidSdk = false)
public class DeviceFrames extends ShadowDisplayEventReceiver {
    /** When the last frame came, in uptime nanoseconds. */
    private static long lastFrame;

    @Implementation
    protected static void nativeScheduleVsync(long receiverPtr) {
        long now = SystemClock.uptimeMillis() * 1_000_000L;
        long delay = ShadowChoreographer.getFrameDelay().toNanos();
        // the choreographer is unpaused when a test begins: its display has been idle
        boolean idle = !ShadowChoreographer.isPaused() || now >= lastFrame + delay;
        ShadowChoreographer.setPaused(!idle);
        ShadowDisplayEventReceiver.nativeScheduleVsync(receiverPtr);
        ShadowChoreographer.setPaused(true);
        if (idle) {
            lastFrame = SystemClock.uptimeMillis() * 1_000_000L;
            return;
        }
        lastFrame = ShadowChoreographer.getNextVsyncTimeNanos();
        Looper looper = Looper.myLooper();
        if (looper != null && lastFrame > 0) {
            new Handler(looper).postAtTime(() -> { }, (lastFrame + 999_999) / 1_000_000);
        }
    }
}
