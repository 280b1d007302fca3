/*
 * Counts down from a given number of seconds, showing hours, minutes and seconds, and posts itself
 * again each second until it reaches zero.
 */
package com.evneren.gugu.widget.store;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows how long the store's offer still runs, as hours:minutes:seconds, counting down.
 */
public class StoreLeftTimeBarView extends TextView {

    private long mEndAt;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            showLeft();
        }
    };

    public StoreLeftTimeBarView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public StoreLeftTimeBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /** The time left, in seconds. */
    public void setLeftTime(long leftTime) {
        // The end time is kept on the elapsed-time clock, which does not move when the wall clock
        // is changed.
        mEndAt = SystemClock.elapsedRealtime() + leftTime * 1000L;
        showLeft();
    }

    private void showLeft() {
        // Clearing first keeps only one tick pending when setLeftTime is called again.
        removeCallbacks(mTick);
        long left = Math.max(0, (mEndAt - SystemClock.elapsedRealtime()) / 1000L);
        // For example, 3725 seconds shows 01:02:05. Hours do not wrap, so 100 hours shows
        // 100:00:00.
        setText(String.format(Locale.US, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
        if (left > 0) {
            postDelayed(mTick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the pending tick once the view leaves the window.
        removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }
}
