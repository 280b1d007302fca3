// Stand-in for AndEngine (not served): plain bookkeeping only, renders nothing.
package org.andengine.util.math;

import java.util.Random;

public final class MathUtils {
    public static final Random RANDOM = new Random();
    private MathUtils() { }

    public static float atan2(float pY, float pX) { return (float) Math.atan2(pY, pX); }
    public static float degToRad(float pDegree) { return (float) Math.toRadians(pDegree); }
    public static float radToDeg(float pRad) { return (float) Math.toDegrees(pRad); }
    /** From 0 up to, not including, pMax. */
    public static int random(int pMax) { return RANDOM.nextInt(pMax); }
    /** Inclusive bounds. */
    public static int random(int pMin, int pMax) { return pMin + RANDOM.nextInt(pMax - pMin + 1); }
    public static float random(float pMin, float pMax) { return pMin + RANDOM.nextFloat() * (pMax - pMin); }
    public static float distance(float pX1, float pY1, float pX2, float pY2) { float dx = pX2 - pX1, dy = pY2 - pY1; return (float) Math.sqrt(dx * dx + dy * dy); }
    public static int bringToBounds(int pMin, int pMax, int pValue) { return Math.max(pMin, Math.min(pMax, pValue)); }
    public static float bringToBounds(float pMin, float pMax, float pValue) { return Math.max(pMin, Math.min(pMax, pValue)); }
}
