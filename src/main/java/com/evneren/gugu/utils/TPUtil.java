package com.evneren.gugu.utils;

/**
 * The old name of the shared {@link com.evneren.gugu.common.utils.TPUtil}.
 */
public class TPUtil extends com.evneren.gugu.common.utils.TPUtil {
}
