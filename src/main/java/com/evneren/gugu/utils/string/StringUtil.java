package com.evneren.gugu.utils.string;

/**
 * The old name of {@link com.evneren.gugu.common.utils.string.StringUtil}.
 */
public class StringUtil extends com.evneren.gugu.common.utils.string.StringUtil {
    //@@StringUtil
}
