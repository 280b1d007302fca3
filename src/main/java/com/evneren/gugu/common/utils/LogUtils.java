package com.evneren.gugu.common.utils;

/**
 * The app's name for the shared logger in com.evneren.lib.core.common.
 */
public class LogUtils extends com.evneren.lib.core.common.LogUtils {
}
