/*
 * Converts dp and sp to pixels from the context's display metrics, rounding to nearest: 10dp at
 * density 1.5 gives 15.
 */
package com.evneren.lib.app.widget;

import android.content.Context;

public class ViewUtil {

    public static int dp2Px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public static int sp2Px(Context context, int sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }
}
