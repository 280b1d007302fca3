// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** Updates in whole steps of 1/stepsPerSecond seconds, carrying the remainder to the next tick. */
public class FixedStepEngine extends Engine {
    private final long mStepLengthNanos;
    private long mNanosecondsLeft;

    public FixedStepEngine(EngineOptions pEngineOptions, int pStepsPerSecond) {
        super(pEngineOptions);
        mStepLengthNanos = 1000000000L / pStepsPerSecond;
    }

    @Override protected long getTickIntervalMillis() { return Math.max(1, mStepLengthNanos / 1000000L); }

    @Override public void onUpdate(long pNanosecondsElapsed) {
        mNanosecondsLeft += pNanosecondsElapsed;
        while (mNanosecondsLeft >= mStepLengthNanos) {
            super.onUpdate(mStepLengthNanos);
            mNanosecondsLeft -= mStepLengthNanos;
        }
    }
}
