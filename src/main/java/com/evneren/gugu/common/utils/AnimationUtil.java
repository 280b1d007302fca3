package com.evneren.gugu.common.utils;

import android.content.Context;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.AnimationUtil} (the coins pop-up).
 */
public class AnimationUtil extends com.evneren.gugu.utils.AnimationUtil {

    public AnimationUtil(Context context) {
        super(context);
    }
}
