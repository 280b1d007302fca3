package com.evneren.gugu.common.utils;

/**
 * The app's name for the shared parser in com.evneren.lib.core.common.
 */
public class TypeParseUtil extends com.evneren.lib.core.common.TypeParseUtil {
}
