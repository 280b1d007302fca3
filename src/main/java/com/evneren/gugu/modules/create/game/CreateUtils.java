/*
 * Holds static helpers for the create screens: color conversion from hex strings and back, the
 * bounding size of a rotated rectangle, the status bar height, and a few string helpers. The trace
 * overloads all end in the six-argument form, which ignores the sender, message and throwable and
 * only shows a toast on the main thread when a toast text and a context are both given.
 */
package com.evneren.gugu.modules.create.game;

import android.app.Activity;
import android.content.Context;

import com.evneren.gugu.common.utils.GuGuContextUtil;
import com.evneren.gugu.common.utils.ToastUtil;
import com.evneren.gugu.modules.create.Size;

import java.math.BigDecimal;

import org.andengine.util.adt.color.Color;
import org.andengine.util.adt.color.ColorUtils;
import org.andengine.util.math.MathUtils;

/**
 * Create Function Utils Class
 */
@Deprecated
public class CreateUtils {

    private static final String TAG = "CreateUtils:";

    /**
     * 获取指定颜色值
     *
     * @param hexColor 输入字符串
     * @return Color
     */
    public static Color fromHexString(String hexColor) {
        int packedIntColor = 0;
        try {
            packedIntColor = android.graphics.Color.parseColor(hexColor);
        } catch (Exception ignore) {
        }
        return ColorUtils.convertARGBPackedIntToColor(packedIntColor);
    }

    /**
     * With a null context this form always returns without any effect.
     */
    public static void trace(Object sender, String msg) {
        trace(sender, msg, null, -1);
    }

    /**
     * Uses the application context, so the given text is shown as a toast.
     */
    public static void trace(Object sender, String msg, String forceShousing) {
        trace(sender, msg, GuGuContextUtil.getApplication(), forceShousing, false, null);
    }

    public static void trace(Object sender, String msg, Context context, int resId) {
        trace(sender, msg, context, resId, false);
    }

    public static void trace(Object sender, String msg, Context context, String forceShousing) {
        trace(sender, msg, context, forceShousing, false, null);
    }

    /**
     * A resId of -1 means no string resource is used; any other id needs a context, and without
     * one the method returns at once.
     */
    public static void trace(Object sender, String msg, Context context, int resId, boolean isError) {
        String shousing = "";
        if (resId != -1) {
            if (context == null) {
                return;
            }
            shousing = context.getString(resId);
        }
        trace(sender, msg, context, shousing, isError, null);
    }

    /**
     * Only a non-null forceShousing together with a non-null context has any effect: the toast is
     * posted to the main thread.
     */
    public static void trace(Object sender, String msg, Context context, String forceShousing, boolean isError, Throwable e) {
        if (forceShousing != null) {
            if (context == null) {
                return;
            }
            GuGuContextUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.makeToast(forceShousing);
                }
            });
        }
    }


    /**
     * Passes a null toast text, so nothing is shown.
     */
    public static void traceError(Object sender, String msg, Throwable e) {
        trace(sender, msg, GuGuContextUtil.getApplication(), null, true, e);
    }

    public static void tracerr(Object sender, String msg) {
        tracerr(sender, msg, null, -1);
    }

    public static void tracerr(Object sender, String msg, Context context, int resId) {
        trace(sender, msg, context, resId, true);
    }

    /**
     * Returns the width and height of the box around a w by h rectangle turned by the given
     * degree. Negative angles are taken as their absolute value, and the angle within its quarter
     * turn gives the sin and cos. For example, 100 by 50 at 30 degrees gives a width of
     * 0.866*100+0.5*50 = 111.6 and a height of 93.3. Within [90,180) and [270,360) the two are
     * swapped, so 120 degrees gives 93.3 by 111.6.
     */
    public static Size getMeasuredBounds(float size_w, float size_h, float degree) {
        degree = degree < 0 ? Math.abs(degree) : degree;
        degree = degree % 360f;

        double d = (double) degree % 90;
        d = MathUtils.degToRad((float) d);
        double sin = Math.sin(d);
        double cos = Math.cos(d);
        double heigth = cos * size_h + sin * size_w;
        double width = cos * size_w + sin * size_h;

        if ((degree < 90 || degree >= 180) && (degree < 270 || degree >= 360)) {
            return new Size(BigDecimal.valueOf(width).floatValue(), BigDecimal.valueOf(heigth).floatValue());
        } else {
            return new Size(BigDecimal.valueOf(heigth).floatValue(), BigDecimal.valueOf(width).floatValue());
        }
    }

    // Find Status Bar Height
    public static int getStatusHeight(Activity activity) {
        int result = 0;
        // Looks up the system's own status_bar_height dimension and returns 0 when it is not
        // defined.
        final int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Left-pads src with pad until it reaches total, for example ("7","0",3) gives "007".
     */
    public static CharSequence wrapString(String src, String pad, int total) {
        // When src is already at least total long, diff is not positive and src is returned
        // unchanged. A multi-character pad is prepended whole each time, so ("7","ab",3) gives
        // "abab7".
        final int diff = total - src.length();
        for (int i = 0; i < diff; i++) {
            src = pad + src;
        }
        return src;
    }

    /**
     * Text between the first front and the next tail after it, for example ("a[b]c","[","]") gives
     * "b".
     */
    public static String stringBetweenString(String src, String front, String tail) {
        // The tail must occur after front; otherwise indexOf returns -1 and substring throws.
        final String s = src.substring(front.length() + src.indexOf(front));
        return s.substring(0, s.indexOf(tail));
    }

    public static String stripBreaklines(String str) {
        // Removes every run of CR and LF characters, so "a\r\nb" becomes "ab".
        return str.replaceAll("(\\r|\\n|\\r\\n)+", "");
    }

    /**
     * Each component is taken as 0 to 1, multiplied by 255 and rounded, so (1, 0.5, 0) gives 255,
     * 128, 0 and thus "#FF8000".
     */
    public static String toHexString(float colormatrixR, float colormatrixG, float colormatrixB) {
        return "#" + toHexValue(Math.round(colormatrixR * 255)) + toHexValue(Math.round(colormatrixG * 255))
                + toHexValue(Math.round(colormatrixB * 255));
    }

    /**
     * The value is masked to its low byte, so 256 gives "00", then left-padded to two digits and
     * upper-cased, so 10 gives "0A".
     */
    private static String toHexValue(final int number) {
        final StringBuilder builder = new StringBuilder(Integer.toHexString(number & 0xff));
        while (builder.length() < 2) {
            builder.insert(0, "0");
        }
        return builder.toString().toUpperCase();
    }
}
