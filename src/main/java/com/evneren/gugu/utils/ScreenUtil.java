package com.evneren.gugu.utils;

/**
 * The old name of {@link com.evneren.gugu.common.utils.ScreenUtil}.
 */
public class ScreenUtil extends com.evneren.gugu.common.utils.ScreenUtil {
    //@@ScreenUtil
}
