// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

/** Ticks no more often than the given frames per second. */
public class LimitedFPSEngine extends Engine {
    private final long mTickMillis;

    public LimitedFPSEngine(EngineOptions pEngineOptions, int pFramesPerSecond) {
        super(pEngineOptions);
        mTickMillis = Math.max(1, 1000L / pFramesPerSecond);
    }

    @Override protected long getTickIntervalMillis() { return mTickMillis; }
}
