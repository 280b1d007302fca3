// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier.ease;

public class EaseCubicInOut implements IEaseFunction {
    private static final EaseCubicInOut INSTANCE = new EaseCubicInOut();
    public static EaseCubicInOut getInstance() { return INSTANCE; }
    @Override public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
        return t < 0.5f ? 4 * t * t * t : 1 - 4 * (1 - t) * (1 - t) * (1 - t);
    }
}
