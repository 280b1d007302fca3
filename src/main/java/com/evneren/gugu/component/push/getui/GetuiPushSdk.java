/*
 * Wraps the SDK's PushManager singleton and always passes the application context. GuguPushManager
 * calls these methods and owns all state. Alias methods refuse empty input, and setTags turns the
 * SDK's integer result into a boolean.
 */
package com.evneren.gugu.component.push.getui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.evneren.gugu.component.push.GuguPushService;
import com.evneren.lib.core.app.AppUtils;

import java.util.List;

public final class GetuiPushSdk {
    private GetuiPushSdk() {}

    public static void start() {
        // Starts the SDK with GuguPushService, then registers GetuiIntentService to get its
        // callbacks.
        PushManager.getInstance().initialize(AppUtils.getApplication(), GuguPushService.class);
        PushManager.getInstance().registerPushIntentService(AppUtils.getApplication(), GetuiIntentService.class);
    }

    public static void stop() {
        PushManager.getInstance().stopService(AppUtils.getApplication());
    }

    public static boolean bindAlias(@NonNull String alias) {
        // An empty alias returns false without calling the SDK.
        if (!TextUtils.isEmpty(alias)) {
            return PushManager.getInstance().bindAlias(AppUtils.getApplication(), alias);
        }
        return false;
    }

    public static boolean unBindAlias(@NonNull String oldAlias) {
        if (!TextUtils.isEmpty(oldAlias)) {
            return PushManager.getInstance().unBindAlias(AppUtils.getApplication(), oldAlias, true);
        }
        return false;
    }

    public static boolean setTags(@NonNull List<String> tagList) {
        // Each string becomes one Tag with that name; for example, ["vip","cn"] gives two tags.
        Tag[] tagParam = new Tag[tagList.size()];
        for (int i = 0; i < tagList.size(); i++) {
            tagParam[i] = new Tag();
            tagParam[i].setName(tagList.get(i));
        }
        // Only a result of 0 counts as success; any other code returns false.
        int result = PushManager.getInstance().setTag(AppUtils.getApplication(), tagParam, "");
        return result == 0;
    }
}
