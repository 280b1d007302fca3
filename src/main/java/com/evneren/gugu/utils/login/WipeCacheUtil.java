package com.evneren.gugu.utils.login;

/**
 * The old name of {@link com.evneren.gugu.common.utils.login.WipeCacheUtil}.
 */
public class WipeCacheUtil extends com.evneren.gugu.common.utils.login.WipeCacheUtil {

    /** After a logout: drops the pictures cached for the old user. */
    public static void logoutCleanup() {
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
    }
}
