/*
 * Resolves colors, color state lists, drawables and strings by resource id against the application
 * context from AppUtils, so callers need no Context of their own.
 */
package com.evneren.gugu.libraries.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class ResourcesUtils {
    private ResourcesUtils() {}

    @ColorInt
    public static int getColor(@ColorRes int colorRes) {
        Context context = AppUtils.getApplication();
        // Context.getColor exists from API 23 (M); older devices fall back to Resources.getColor,
        // which resolves the color without a theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getColor(colorRes)
                : context.getResources().getColor(colorRes);
    }

    public static ColorStateList getColorStateList(@ColorRes int colorRes) {
        Context context = AppUtils.getApplication();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getColorStateList(colorRes)
                : context.getResources().getColorStateList(colorRes);
    }

    public static Drawable getDrawable(@DrawableRes int drawableRes) {
        Context context = AppUtils.getApplication();
        // Same version split as getColor; the pre-M branch loads the drawable through Resources
        // without a theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? context.getDrawable(drawableRes)
                : context.getResources().getDrawable(drawableRes);
    }

    public static String getString(@StringRes int stringRes, Object... formatArgs) {
        Context context = AppUtils.getApplication();
        // formatArgs fill the string's placeholders, so a resource "%1$d items" with argument 3
        // gives "3 items".
        return context.getString(stringRes, formatArgs);
    }

    public static String getString(@StringRes int stringRes) {
        Context context = AppUtils.getApplication();
        return context.getString(stringRes);
    }
}
