// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier.ease;

public class EaseLinear implements IEaseFunction {
    private static final EaseLinear INSTANCE = new EaseLinear();
    public static EaseLinear getInstance() { return INSTANCE; }
    @Override public float getPercentage(float pSecondsElapsed, float pDuration) { return pDuration <= 0 ? 1 : pSecondsElapsed / pDuration; }
}
