/*
 * Keeps the app's push state in static fields and drives the SDK wrapper GetuiPushSdk from them.
 * start and stop switch the SDK on and off and set the running flag. setClientId stores the id the
 * SDK reports, and isOnline needs both the flag and that id. bindAlias builds an alias of "user"
 * plus the logged-in user id and saves it in global settings, so unBindAlias can later remove the
 * alias that was bound before. Alias and tag calls only log and return while offline.
 */
package com.evneren.gugu.component.push;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.component.push.getui.GetuiPushSdk;
import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.lib.core.common.LogUtils;

import java.util.Arrays;
import java.util.List;

public final class GuguPushManager {
    // 已绑定过的Alias
    private static final String KEY_PUSH_BIND_ALIAS = "PUSH_BIND_ALIAS";

    /**
     * Set by start and cleared by stop; isOnline reads it together with sClientId.
     */
    private static boolean isServiceRunning;

    /**
     * Stays null until setClientId is called, and stop resets it, so after a stop the manager is
     * offline until a new id arrives.
     */
    private static String sClientId;
    /**
     * Holds the alias bound in this process, so bindAlias can skip a repeat bind of the same
     * alias; stop clears it.
     */
    private static String sCurrentAlias;

    private GuguPushManager() {
    }

    public static void start() {
        // Repeated start calls set up the SDK only once while the flag stays true.
        if (!isServiceRunning) {
            LogUtils.i("start push service");
            GetuiPushSdk.start();
        }
        isServiceRunning = true;
    }

    public static void stop() {
        LogUtils.i("stop push service");
        // Calls the SDK even if the service was not running.
        GetuiPushSdk.stop();
        isServiceRunning = false;
        sClientId = null;
        sCurrentAlias = null;
    }

    public static void setEnablePush(boolean enable) {
        if (enable) {
            start();
        } else {
            stop();
        }
    }

    public static void setClientId(@NonNull String clientId) {
        sClientId = clientId;
    }

    public static boolean isOnline() {
        return isServiceRunning && !TextUtils.isEmpty(sClientId);
    }

    public static void bindAlias() {
        String userId = SettingsManagement.getUserId();
        // When no user is logged in, any alias bound before is removed instead.
        if (TextUtils.isEmpty(userId)) {
            unBindAlias();
            LogUtils.i("bindAlias：-  [not login]");
            return;
        }
        // For example, user id 42 gives the alias "user42".
        String newAlias = "user" + userId;
        if (TextUtils.equals(newAlias, sCurrentAlias)) {
            LogUtils.i("bindAlias：" + newAlias + "  [not changed]");
            return;
        }
        // Nothing is recorded while offline, so a later call tries again.
        if (!isOnline()) {
            LogUtils.i("bindAlias：" + newAlias + "  [offline]");
            return;
        }
        // The alias is stored before the SDK result is known, so it counts as bound even if
        // bindAlias returns false.
        sCurrentAlias = newAlias;
        SettingsManagement.global().put(KEY_PUSH_BIND_ALIAS, newAlias);
        LogUtils.i("bindAlias：" + newAlias + "  success: " + GetuiPushSdk.bindAlias(newAlias));
    }

    public static void unBindAlias() {
        if (!isOnline()) {
            LogUtils.i("unBindAlias：-  [offline]");
            return;
        }
        sCurrentAlias = null;
        // Reads the saved key, not sCurrentAlias, so an alias from an earlier session can still be
        // unbound. The key is removed before the emptiness check.
        String oldAlias = SettingsManagement.global().getString(KEY_PUSH_BIND_ALIAS);
        SettingsManagement.global().remove(KEY_PUSH_BIND_ALIAS);
        if (TextUtils.isEmpty(oldAlias)) {
            LogUtils.i("unBindAlias：-  [not old alias]");
            return;
        }
        LogUtils.i("unBindAlias：" + oldAlias + "  success: " + GetuiPushSdk.unBindAlias(oldAlias));
    }

    public static void bindTags(@NonNull List<String> tagList) {
        if (!isOnline()) {
            LogUtils.i("bindTags：-  [offline]");
            return;
        }
        // An empty list is passed on as an empty tag array.
        boolean success = GetuiPushSdk.setTags(tagList);
        LogUtils.i("bindTags：" + Arrays.toString(tagList.toArray()) + "  success: " + success);
    }
}
