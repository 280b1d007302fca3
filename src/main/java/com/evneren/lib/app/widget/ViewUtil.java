package com.evneren.lib.app.widget;

import android.content.Context;

public class ViewUtil {

    public static int dp2Px(Context context, int value) {
        // MANUAL
    }

    public static int sp2Px(Context context, int value) {
        // MANUAL
    }
}
