/*
 * Adds the data of an attached file to a message body: a local copy, a network URL, a size and a
 * MineType string, each with its own setter.
 */
package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public interface IMMessageFileBody extends IMMessageBody {
    File getLocalFile();

    void setLocalFile(File localFile);

    String getNetUrl();

    void setNetUrl(String netUrl);

    long getSize();

    void setSize(long size);

    String getMineType();

    void setMineType(String mineType);
}
