package com.evneren.gugu.image;

/**
 * The old name of {@link com.evneren.gugu.common.utils.FileUtil}.
 */
public class FileUtil extends com.evneren.gugu.common.utils.FileUtil {
    //@@FileUtil
}
