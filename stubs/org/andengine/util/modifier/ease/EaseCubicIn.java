// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier.ease;

public class EaseCubicIn implements IEaseFunction {
    private static final EaseCubicIn INSTANCE = new EaseCubicIn();
    public static EaseCubicIn getInstance() { return INSTANCE; }
    @Override public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
        return t * t * t;
    }
}
