package com.evneren.lib.core.app;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * Resources tool class
 */
@SuppressWarnings("all")
public class ResourcesUtils {
    private ResourcesUtils(){}

    /**
     * Get color value
     * @param color The color resource id
     */
    @ColorInt
    public static int getColor(@ColorRes int color) {
        Context app = AppUtils.getApplication();
        // Context.getColor exists from API 23 (M). Older releases use the Resources overload,
        // which later releases deprecate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return app.getColor(color);
        }
        return app.getResources().getColor(color);
    }

    /**
     * 获取颜色状态列表
     * @param color The color state list resource id
     */
    public static ColorStateList getColorStateList(@ColorRes int color) {
        Context app = AppUtils.getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same API 23 split as getColor: the Context call from M on, the Resources call below
            // it.
            return app.getColorStateList(color);
        }
        return app.getResources().getColorStateList(color);
    }

    /**
     * Get Drawable object of drawable id.
     * @param drawable The drawable resource id.
     */
    public static Drawable getDrawable(@DrawableRes int drawable) {
        Context app = AppUtils.getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The Context call is used only from API 23; earlier releases take the Resources
            // overload.
            return app.getDrawable(drawable);
        }
        return app.getResources().getDrawable(drawable);
    }

    /**
     * Get the string resource object
     * @param stringId string resource id;
     * @param args string format params.
     */
    public static String getString(@StringRes int stringId, Object... args) {
        // A call with only an id binds to the single-argument overload below, not to this varargs
        // form. Args are applied as format arguments.
        return AppUtils.getApplication().getString(stringId, args);
    }

    /**
     * Get the string resource object which without format string.
     * @param stringId string resource id;
     */
    public static String getString(@StringRes int stringId) {
        return AppUtils.getApplication().getString(stringId);
    }
}
