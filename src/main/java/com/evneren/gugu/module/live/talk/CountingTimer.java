package com.evneren.gugu.module.live.talk;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Handler-driven timer that ticks once per interval. It either counts down to a stop time and then
 * calls onFinish, or counts up with no end until cancel().
 */
public abstract class CountingTimer {
    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private long mMillisPassed;
    private boolean mCancelled = false;

    private static final int MSG = 110;

    public CountingTimer(long millisInFuture, long countdownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countdownInterval;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeMessages(MSG);
    }

    private long mStopTimeInFuture = -1;

    /**
     * Start the timer; counts down when reverse is true, otherwise counts up.
     */
    public synchronized final CountingTimer start(boolean reverse) {
        mCancelled = false;
        // A non-positive duration calls onFinish at once with no tick, whichever direction was
        // asked for.
        if (mMillisInFuture <= 0) {
            onFinish();
            return this;
        }
        // -1 marks count-up mode. The handler checks for it on every message, and countAsc()
        // switches to it too.
        mStopTimeInFuture = reverse ? SystemClock.elapsedRealtime() + mMillisInFuture : -1;
        mHandler.sendMessage(mHandler.obtainMessage(MSG));
        return this;
    }

    public synchronized final CountingTimer countAsc() {
        this.mStopTimeInFuture = -1;
        return this;
    }

    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The time left when counting down, or the time passed when counting up.
     * @param isDesc Whether the timer is counting down.
     */
    public abstract void onTick(long millisUntilFinished, boolean isDesc);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one; all callbacks run there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            synchronized (CountingTimer.this) {
                if (mCancelled) {
                    return;
                }
                // The first message is sent with no delay, so the first count-up tick already
                // reports one interval, e.g. 1000 ms with a 1000 ms interval.
                mMillisPassed += mCountdownInterval;
                if (mStopTimeInFuture == -1) {
                    onTick(mMillisPassed, false);
                    sendMessageDelayed(obtainMessage(MSG), mCountdownInterval);
                } else {
                    final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft, true);

                        // take into account user's onTick taking time to execute
                        long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                        // On the last partial interval, wait only the remaining time minus
                        // onTick's cost, so onFinish lands on the stop time. For example, 300 ms
                        // left and a 20 ms onTick gives a 280 ms delay.
                        if (millisLeft < mCountdownInterval) {
                            delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);
                            if (delay < 0) delay = 0;
                        } else {
                            // special case: user's onTick took more than interval to
                            // complete, skip to next interval
                            while (delay < 0) delay += mCountdownInterval;
                        }
                        sendMessageDelayed(obtainMessage(MSG), delay);
                    }
                }
            }
        }
    };
}
