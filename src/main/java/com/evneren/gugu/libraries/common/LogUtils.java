package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.LogUtils}.
 */
public class LogUtils extends com.evneren.lib.core.common.LogUtils {
}
