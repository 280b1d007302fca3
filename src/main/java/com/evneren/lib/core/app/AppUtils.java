package com.evneren.lib.core.app;

import android.app.Application;

/**
 * Holds the application instance and the debug flag set at start.
 */
public class AppUtils {
    private static Application application;
    private static boolean debug;

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }
}
