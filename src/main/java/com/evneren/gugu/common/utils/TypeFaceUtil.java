/*
 * Loads one font from the app's assets on first use and caches it, so every caller gets the same
 * Typeface. The second null check, inside the lock on the class, keeps two threads that arrive
 * together from both loading it.
 */
package com.evneren.gugu.common.utils;

import android.graphics.Typeface;

public class TypeFaceUtil {
    private static Typeface sFangYuan;

    public static Typeface getFangYuan() {
        if (sFangYuan == null) {
            synchronized (TypeFaceUtil.class) {
                if (sFangYuan == null) {
                    sFangYuan = Typeface.createFromAsset(GuGuContextUtil.getApplication().getAssets(),
                            "Fonts/DFPFangYuanW7-GB.TTF");
                }
            }
        }
        return sFangYuan;
    }

}
