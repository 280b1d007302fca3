package com.evneren.gugu.common.utils;

/**
 * The app's name for the shared time helper in com.evneren.lib.core.common.
 */
public class TimeUtil extends com.evneren.lib.core.common.TimeUtil {
}
