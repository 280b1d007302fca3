/*
 * Serializable record of a cover: its block data, two editor version numbers, and device, app
 * version and author strings. Each field is read and written through a plain getter and setter,
 * with no checks.
 */
package com.evneren.gugu.module.cover.editor.data;

import com.evneren.gugu.modules.creation.data.BlockData;

import java.io.Serializable;

/**
 * With Java serialization, the block field can be written only if BlockData is serializable as
 * well.
 */
public class CoverJson implements Serializable {
    private BlockData block;
    /**
     * Both version numbers are 0 until they are set.
     */
    private int coverEditorVersion;
    private int lastSupportCoverEditorVersion;
    private String device;
    private String appVersion;
    private String authorId;

    public BlockData getBlock() {
        return block;
    }

    public void setBlock(BlockData block) {
        this.block = block;
    }

    public int getCoverEditorVersion() {
        return coverEditorVersion;
    }

    public void setCoverEditorVersion(int coverEditorVersion) {
        this.coverEditorVersion = coverEditorVersion;
    }

    public int getLastSupportCoverEditorVersion() {
        return lastSupportCoverEditorVersion;
    }

    public void setLastSupportCoverEditorVersion(int lastSupportCoverEditorVersion) {
        this.lastSupportCoverEditorVersion = lastSupportCoverEditorVersion;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
