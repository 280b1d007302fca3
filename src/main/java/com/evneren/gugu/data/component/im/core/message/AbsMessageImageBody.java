package com.evneren.gugu.data.component.im.core.message;

import java.io.File;

public class AbsMessageImageBody {

    public String getExt() {
        // MANUAL override
    }

    public int getHeight() {
        // MANUAL override
    }

    public String getMineType() {
        // MANUAL override
    }

    public String getNetUrl() {
        // MANUAL override
    }

    public File getPreviewImage() {
        // MANUAL override
    }

    public String getPreviewUrl() {
        // MANUAL override
    }

    public long getSize() {
        // MANUAL override
    }

    public int getWidth() {
        // MANUAL override
    }

    public void setExt(String text) {
        // MANUAL override
    }

    public void setHeight(int value) {
        // MANUAL override
    }

    public void setMineType(String text) {
        // MANUAL override
    }

    public void setNetUrl(String text) {
        // MANUAL override
    }

    public void setPreviewImage(File file) {
        // MANUAL override
    }

    public void setPreviewUrl(String text) {
        // MANUAL override
    }

    public void setSize(long value) {
        // MANUAL override
    }

    public void setWidth(int value) {
        // MANUAL override
    }
}
