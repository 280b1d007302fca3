/*
 * Adds a play length and a read flag to a file body, so a voice message can show how long it is
 * and whether it was read.
 */
package com.evneren.gugu.data.component.im.core.message;

public interface IMMessageAudioBody extends IMMessageFileBody {
    /**
     * Play length in milliseconds.
     */
    long getPlayTime();

    void setPlayTime(long playTime);

    boolean isHasRead();

    void setHasRead(boolean hasRead);
}
