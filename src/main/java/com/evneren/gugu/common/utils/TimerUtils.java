package com.evneren.gugu.common.utils;

import android.os.SystemClock;

/**
 * One shared stopwatch: how long, in milliseconds, since the list it serves was loaded. Count-downs
 * bound later subtract it from their remaining time.
 */
public class TimerUtils {
    private static final TimerUtils sInstance = new TimerUtils();

    private long mStartTime;
    private boolean mRunning;

    public static TimerUtils getInstance() {
        return sInstance;
    }

    public void startTimer() {
        mStartTime = SystemClock.elapsedRealtime();
        mRunning = true;
    }

    public void stopTimer() {
        mRunning = false;
    }

    /**
     * Milliseconds since startTimer; 0 while stopped.
     */
    public long getTimer() {
        return mRunning ? SystemClock.elapsedRealtime() - mStartTime : 0;
    }
}
