/*
 * Adds the image's width and height to a file body, plus a preview given both as a URL and as a
 * local file, so either source can be used to show the preview.
 */
package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public interface IMMessageImageBody extends IMMessageFileBody {
    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getPreviewUrl();

    void setPreviewUrl(String previewUrl);

    File getPreviewImage();

    void setPreviewImage(File previewImage);
}
