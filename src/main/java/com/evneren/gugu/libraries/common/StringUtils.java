package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.StringUtils}.
 */
public class StringUtils extends com.evneren.lib.core.common.StringUtils {
}
