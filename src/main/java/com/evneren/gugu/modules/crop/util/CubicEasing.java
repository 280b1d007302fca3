/*
 * Cubic easing curves: each returns b plus a share of c for elapsed time t out of duration d,
 * accelerating (easeIn), decelerating (easeOut) or both (easeInOut).
 */
package com.evneren.gugu.modules.crop.util;

public class CubicEasing {
    public static float easeIn(float t, float b, float c, float d) {
        return c * (t /= d) * t * t + b;
    }

    public static float easeInOut(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }


    public static float easeOut(float t, float b, float c, float d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }
}
