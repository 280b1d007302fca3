package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public interface IMMessageAudioBody {
    File getLocalFile();
    String getNetUrl();
    String getPlayTime();
    boolean isHasRead();
    void setHasRead(boolean enable);
    void setPlayTime(long value);
}
