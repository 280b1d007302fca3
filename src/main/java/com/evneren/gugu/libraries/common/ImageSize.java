package com.evneren.gugu.libraries.common;

/**
 * The old name of {@link com.evneren.lib.core.common.ImageSize}.
 */
public class ImageSize extends com.evneren.lib.core.common.ImageSize {

    public ImageSize(int width, int height) {
        super(width, height);
    }
}
