/*
 * Swallows any exception from close, runtime ones included, so cleanup in finally blocks does not
 * throw.
 */
package com.evneren.lib.core.common;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
