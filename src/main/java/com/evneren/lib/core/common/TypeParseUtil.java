/*
 * Converts strings to numbers and colors, returning a caller default instead of throwing. Null or
 * empty input returns the default without logging, while any parse exception is logged and also
 * yields the default.
 */
package com.evneren.lib.core.common;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.text.TextUtils;

public class TypeParseUtil {

    public static int parseInt(String v) {
        return parseInt(v, 0);
    }

    /**
     * No trimming is done, so " 5" or "5.0" fails and returns defValue. Values beyond the int
     * range also fail.
     */
    public static int parseInt(String v, int defValue) {
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Integer.parseInt(v);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return defValue;
    }

    public static long parseLong(String v) {
        return parseLong(v, 0);
    }

    /**
     * The default is an int widened to long, so a default outside the int range cannot be
     * supplied.
     */
    public static long parseLong(String v, int defValue) {
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Long.parseLong(v);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return defValue;
    }

    public static float parseFloat(String v) {
        return parseFloat(v, 0f);
    }

    /**
     * Float.parseFloat tolerates surrounding whitespace and exponent forms, so " 1e3" gives
     * 1000.0.
     */
    public static float parseFloat(String v, float defValue) {
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Float.parseFloat(v);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return defValue;
    }

    public static double parseDouble(String v) {
        return parseDouble(v, 0d);
    }

    public static double parseDouble(String v, double defValue) {
        if (TextUtils.isEmpty(v)) {
            return defValue;
        }
        try {
            return Double.parseDouble(v);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return defValue;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB". There is no empty check
     * here, so null, empty or malformed input reaches the catch and returns defColor.
     */
    @ColorInt
    public static int parseColor(String colorString, @ColorInt int defColor) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return defColor;
    }
}
