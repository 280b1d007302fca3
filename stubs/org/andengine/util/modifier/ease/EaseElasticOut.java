// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.modifier.ease;

public class EaseElasticOut implements IEaseFunction {
    private static final EaseElasticOut INSTANCE = new EaseElasticOut();
    public static EaseElasticOut getInstance() { return INSTANCE; }
    @Override public float getPercentage(float pSecondsElapsed, float pDuration) {
        float t = pDuration <= 0 ? 1 : Math.min(1, pSecondsElapsed / pDuration);
        return t == 0 || t == 1 ? t : (float) (Math.pow(2, -10 * t) * Math.sin((t - 0.075f) * (2 * Math.PI) / 0.3f) + 1);
    }
}
