package com.evneren.gugu.common.model;

/**
 * The shared-base name of {@link com.evneren.lib.core.common.ImageSize}: an image's width and
 * height in pixels.
 */
public class ImageSize extends com.evneren.lib.core.common.ImageSize {

    public ImageSize(int width, int height) {
        super(width, height);
    }
}
