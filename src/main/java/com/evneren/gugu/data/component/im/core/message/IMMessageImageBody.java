package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public interface IMMessageImageBody {
    int getHeight();
    File getLocalFile();
    String getNetUrl();
    CharSequence getPreviewUrl();
    int getWidth();
    File getPreviewImage();
    void setHeight(int value);
    void setPreviewImage(File file);
    void setPreviewUrl(String text);
    void setWidth(int value);
}
