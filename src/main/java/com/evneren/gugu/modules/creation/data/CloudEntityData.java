/*
 * File entity for shared catalog resources. Beyond the file fields it keeps a name, category ID,
 * resource ID and atom ID. It resolves files against Config's public URL and FileUtil's public
 * directory instead of the server locations used by blocks and backgrounds, and it never reports a
 * need to upload.
 */
package com.evneren.gugu.modules.creation.data;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.config.Config;

import java.io.File;

public class CloudEntityData extends FileEntityData {

    public CloudEntityData(@NonNull String type) {
        super(type);
    }

    public CloudEntityData(@NonNull String type ,String fileUrl, int width, int height, String localPath, String name, String categoryID, String resID,
                           String resAtomID) {
        super(type, fileUrl, width, height, localPath);
        this.name = name;
        this.categoryID = categoryID;
        this.resID = resID;
        this.resAtomID = resAtomID;
    }

    private String name;
    private String categoryID;
    private String resID;
    private String resAtomID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getResID() {
        return resID;
    }

    public void setResID(String resID) {
        this.resID = resID;
    }

    public String getResAtomID() {
        return resAtomID;
    }

    public void setResAtomID(String resAtomID) {
        this.resAtomID = resAtomID;
    }

    /**
     * Final, so subclasses such as character parts always resolve against the public URL.
     */
    @NonNull
    @Override
    public final String getPrefixUrl() {
        return Config.getQiniuPublicUrl();
    }

    @NonNull
    @Override
    public final File getLocalFileDir() {
        return FileUtil.getServerPublicDir();
    }

    /**
     * Copies the inherited fields through super.copyFrom, then the four catalog fields; sharing
     * the strings with src is harmless because strings are immutable.
     */
    public void copyFrom(CloudEntityData src) {
        super.copyFrom(src);
        this.name = src.name;
        this.categoryID = src.categoryID;
        this.resID = src.resID;
        this.resAtomID = src.resAtomID;
    }

    @Override
    public boolean isNeedUploaded() {
        return false; // 云端类型无需上传
    }
}
