package com.evneren.gugu.image;

/**
 * What an {@link ImageViewNetwork} should show: the picture's address and the size to load it at.
 */
public class NetworkPhotoTask {
    public String url;
    public int width;
    public int height;

    public static NetworkPhotoTask build() {
        return new NetworkPhotoTask();
    }
}
