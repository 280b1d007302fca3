/*
 * Looks up LeakCanary's RefWatcher from the Application, which must implement IGetRefWatcher.
 * Objects are watched for leaks only when a watcher exists; otherwise the calls do nothing.
 */
package com.evneren.gugu.common.utils;

import android.support.annotation.Nullable;

import com.evneren.lib.core.app.AppUtils;
import com.squareup.leakcanary.RefWatcher;

public class LeakCanaryUtil {

    public interface IGetRefWatcher {
        @Nullable
        RefWatcher getRefWatcher();
    }

    /**
     * Returns null when the Application does not implement the interface or its own getRefWatcher
     * returns null.
     */
    public static RefWatcher getRefWatcher() {
        if (AppUtils.getApplication() instanceof IGetRefWatcher) {
            IGetRefWatcher app = (IGetRefWatcher) AppUtils.getApplication();
            return app.getRefWatcher();
        }
        return null;
    }

    public static void watch(Object o) {
        RefWatcher refWatcher = getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(o);
        }
    }

    public static void watch(Object o, String name) {
        RefWatcher refWatcher = getRefWatcher();
        if (refWatcher != null) {
            refWatcher.watch(o, name);
        }
    }
}
