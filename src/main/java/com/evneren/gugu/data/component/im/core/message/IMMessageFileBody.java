package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public interface IMMessageFileBody {
    void setLocalFile(File localFile);
    String getContent();
    File getLocalFile();
    IMMessageBody.MessageBodyType getMessageType();
    String getMineType();
    String getNetUrl();
    long getSize();
    void setContent(String text);
    void setMineType(String text);
    void setNetUrl(String text);
    void setSize(long value);
}
