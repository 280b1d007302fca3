// Stands in for xUtils 2 (not served by any registry), written from the app's callers.
package com.lidroid.xutils.util;

import java.io.Closeable;

public class IOUtils {
    /** Closes the resource if it is not null, ignoring any failure. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
