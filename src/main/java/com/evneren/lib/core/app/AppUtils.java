package com.evneren.lib.core.app;

import android.app.Application;

/**
 * Holds the application instance and the debug flag set at start. Before init (static fields of
 * classes used early in Application.onCreate) the running application is asked for.
 */
public class AppUtils {
    private static Application application;
    private static boolean debug;

    public static void init(Application app, boolean isDebug) {
        application = app;
        debug = isDebug;
    }

    public static Application getApplication() {
        if (application == null) {
            try {
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return application;
    }

    public static boolean isDebug() {
        return debug;
    }
}
