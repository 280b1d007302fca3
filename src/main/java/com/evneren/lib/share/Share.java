/*
 * Keeps a process-wide registry of share platforms. Creators are registered by platform name, and
 * each platform is built lazily from its creator on first lookup, then cached for reuse. share,
 * login and logout look up the platform by name and delegate to it. When no creator is registered,
 * share and login report ERROR_PLATFORM_UNSUPPORTED to the callback, while logout does nothing.
 * init stores the app name and hands the context, and optionally an executor, to ShareUtil.
 */
package com.evneren.lib.share;

import android.content.Context;
import android.support.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class Share {
    /**
     * Synchronized so the unlocked first read in getSharePlatform can run alongside writes.
     */
    private static final Map<String, SharePlatform> sPlatformMap =
            Collections.synchronizedMap(new HashMap<String, SharePlatform>());
    private static final Map<String, SharePlatform.PlatformCreator> sPlatformCreatorMap = new HashMap<>();
    private static String sAppName;

    public static void init(Context context, String appName) {
        sAppName = appName;
        ShareUtil.setContext(context);
    }

    public static void init(Context context, String appName, ExecutorService executorService) {
        sAppName = appName;
        ShareUtil.setContext(context);
        ShareUtil.setExecutorService(executorService);
    }

    /**
     * A later creator with the same name replaces the earlier one; platforms already created stay
     * cached.
     */
    public static void addPlatformCreator(SharePlatform.PlatformCreator creator) {
        sPlatformCreatorMap.put(creator.getPlatformName(), creator);
    }

    @Nullable
    public static SharePlatform getSharePlatform(String platformName) {
        SharePlatform sharePlatform = sPlatformMap.get(platformName);
        if (sharePlatform == null) {
            // Double-checked: the second lookup under the class lock stops two threads from both
            // creating the same platform.
            synchronized (Share.class) {
                sharePlatform = sPlatformMap.get(platformName);
                if (sharePlatform == null) {
                    SharePlatform.PlatformCreator platformCreator = sPlatformCreatorMap.get(platformName);
                    if (platformCreator != null) {
                        sharePlatform = platformCreator.createPlatform();
                        // Cached under the name the platform itself reports, so later lookups hit
                        // the cache only when that name matches the requested one.
                        sPlatformMap.put(sharePlatform.getPlatformName(), sharePlatform);
                    }
                }
            }
        }
        // Null when no creator was registered for this name.
        return sharePlatform;
    }

    public static void share(SharePlatform.ShareParams shareParams,
                             SharePlatform.ShareActionCallback callback) {
        SharePlatform sharePlatform = getSharePlatform(shareParams.getPlatformName());
        if (sharePlatform != null) {
            sharePlatform.share(shareParams, callback);
        } else {
            // The source error code is 0 because no platform produced an error of its own.
            callback.onShareActionFail(shareParams.getPlatformName(), 0,
                    new ShareException(ShareException.ERROR_PLATFORM_UNSUPPORTED, 0));
        }
    }

    public static void login(String platformName, SharePlatform.ShareActionCallback callback) {
        SharePlatform sharePlatform = getSharePlatform(platformName);
        if (sharePlatform != null) {
            sharePlatform.login(callback);
        } else {
            callback.onShareActionFail(platformName, 0,
                    new ShareException(ShareException.ERROR_PLATFORM_UNSUPPORTED, 0));
        }
    }

    public static void logout(String platformName) {
        SharePlatform sharePlatform = getSharePlatform(platformName);
        if (sharePlatform != null) {
            sharePlatform.logout();
        }
    }

    public static String getAppName() {
        return sAppName;
    }

    private Share() {

    }
}
