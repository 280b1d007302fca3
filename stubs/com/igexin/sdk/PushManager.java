// Stand-in for the Getui push SDK (com.igexin.sdk): reaches no push server; nothing is ever delivered.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
    }

    public void stopService(Context context) {
    }

    /** No push service is bound, so the alias is not set. */
    public boolean bindAlias(Context context, String alias) {
        return false;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return false;
    }

    /** Returns a non-zero code: the tags are not set. */
    public int setTag(Context context, Tag[] tags, String sn) {
        return -1;
    }
}
