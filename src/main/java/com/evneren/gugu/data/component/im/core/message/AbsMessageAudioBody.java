package com.evneren.gugu.data.component.im.core.message;

public class AbsMessageAudioBody {

    public String getExt() {
        // MANUAL override
    }

    public String getMineType() {
        // MANUAL override
    }

    public String getNetUrl() {
        // MANUAL override
    }

    public long getPlayTime() {
        // MANUAL override
    }

    public long getSize() {
        // MANUAL override
    }

    public boolean isHasRead() {
        // MANUAL override
    }

    public void setExt(String text) {
        // MANUAL override
    }

    public void setHasRead(boolean enable) {
        // MANUAL override
    }

    public void setMineType(String text) {
        // MANUAL override
    }

    public void setNetUrl(String text) {
        // MANUAL override
    }

    public void setPlayTime(long value) {
        // MANUAL override
    }

    public void setSize(long value) {
        // MANUAL override
    }
}
