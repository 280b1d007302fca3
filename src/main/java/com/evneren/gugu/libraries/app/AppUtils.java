package com.evneren.gugu.libraries.app;

/**
 * The old name of {@link com.evneren.lib.core.app.AppUtils}.
 */
public class AppUtils extends com.evneren.lib.core.app.AppUtils {
}
