package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.TypeParseUtil}.
 */
public class TypeParseUtil extends com.evneren.lib.core.common.TypeParseUtil {
}
