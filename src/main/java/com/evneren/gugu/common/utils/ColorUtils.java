package com.evneren.gugu.common.utils;

/**
 * The shared-base name of {@link com.evneren.gugu.utils.ColorUtils}.
 */
public class ColorUtils extends com.evneren.gugu.utils.ColorUtils {
}
