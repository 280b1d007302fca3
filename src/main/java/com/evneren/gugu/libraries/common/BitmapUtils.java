package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.BitmapUtils}; getImageSize answers in the old
 * {@link ImageSize}.
 */
public class BitmapUtils extends com.evneren.lib.core.common.BitmapUtils {

    public static ImageSize getImageSize(String path) {
        com.evneren.lib.core.common.ImageSize size = com.evneren.lib.core.common.BitmapUtils.getImageSize(path);
        return size == null ? null : new ImageSize(size.getWidth(), size.getHeight());
    }
}
