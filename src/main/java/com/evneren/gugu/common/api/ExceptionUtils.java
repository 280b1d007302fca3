/*
 * Deprecated pass-through: its one static method hands the throwable straight to the libraries
 * exception utilities, and the private constructor blocks instances.
 */
package com.evneren.gugu.common.api;

import android.support.annotation.Nullable;

/**
 * @see com.evneren.gugu.libraries.exception.ExceptionUtils
 */
@Deprecated
public class ExceptionUtils {

    private ExceptionUtils() {}

    public static String getDescription(@Nullable Throwable throwable) {
        return com.evneren.gugu.libraries.exception.ExceptionUtils.getDescription(throwable);
    }
}
