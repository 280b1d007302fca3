// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier.ease;

public class EaseCubicOut implements IEaseFunction {
    private static final EaseCubicOut INSTANCE = new EaseCubicOut();
    public static EaseCubicOut getInstance() { return INSTANCE; }
    @Override public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
        return 1 - (1 - t) * (1 - t) * (1 - t);
    }
}
