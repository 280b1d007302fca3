package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.lib.core.common.BitmapUtils}.
 */
public class BitmapUtils extends com.evneren.lib.core.common.BitmapUtils {
}
