package com.evneren.gugu.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for a screen.
 */
public class DisplayUtil {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
