package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.BitmapUtils}.
 */
public class BitmapUtils extends com.evneren.lib.core.common.BitmapUtils {
}
