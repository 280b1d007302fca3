/*
 * Holds the metadata for one readable block on top of MetaData: its sort order, its block ID and
 * its file URL. From that URL it derives a full remote address and a cached local File under the
 * server directory. Callers supply the URL through the second constructor or setFileUrl, then read
 * getAbsoluteFileUrl or getLocalFile.
 */
package com.evneren.gugu.module.comic.read.data;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.config.Config;
import com.evneren.gugu.modules.creation.data.MetaData;

import java.io.File;

public class ReadBlockData extends MetaData {

    private int order; // 排序顺序
    private String blockID; // 塊ID
    private String fileUrl; // 文件地址

    /**
     * Cached result of getLocalFile, rebuilt whenever its name stops matching getFileName, so a
     * changed URL yields a new file.
     */
    private File localFile;

    public ReadBlockData(@NonNull String fileID) {
        super(fileID);
    }

    public ReadBlockData(@NonNull String id, String subType, int layerType, int zIndex, String fileUrl) {
        super(id, subType, layerType, zIndex);
        setFileUrl(fileUrl);
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getBlockID() {
        return blockID;
    }

    public void setBlockID(String blockID) {
        this.blockID = blockID;
    }

    public final String getFileName() {
        return FileUtil.getFileNameFromUrl(getFileUrl());
    }

    public final String getFileUrl() {
        return fileUrl;
    }

    public final void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * 獲取完整的文件地址
     */
    @NonNull
    public final String getAbsoluteFileUrl() {
        // A URL that already starts with http in any letter case, so https too, is returned as is.
        // Otherwise getPrefixUrl is put in front, e.g. prefix + "a/b.png".
        if (getFileUrl() != null && getFileUrl().toLowerCase().startsWith("http")) {
            return getFileUrl();
        }
        return getPrefixUrl() + getFileUrl();
    }

    @NonNull
    public final File getLocalFile() {
        // Recomputes on first use and whenever the file name from the URL has changed since the
        // last call; the name comparison ignores case.
        if (localFile == null || !localFile.getName().equalsIgnoreCase(getFileName())) {
            localFile = FileUtil.getFile(FileUtil.getServerDir(), getFileUrl());
        }
        return localFile;
    }

    /**
     * Overridable base that is put in front of relative file URLs; it reads the configured server
     * URL.
     */
    @NonNull
    public String getPrefixUrl() {
        return Config.getQiniuServerUrl();
    }
}
