/*
 * Background image entity of type "bg" on layer 0, which BlockData clears before each add, so a
 * block filled through its add methods keeps one background. Files resolve against Config's server
 * URL and FileUtil's server directory, and both methods are final.
 */
package com.evneren.gugu.modules.creation.data;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.center.FileUtil;
import com.evneren.gugu.data.model.config.Config;

import java.io.File;

public class BgEntityData extends FileEntityData {

    private static final long serialVersionUID = -3734093130570262226L;

    public BgEntityData() {
        super("bg");
        setLayer(0);
    }

    public BgEntityData(String fileUrl, int width, int height, String localPath) {
        super("bg", fileUrl, width, height, localPath);
        setLayer(0);
    }

    @NonNull
    @Override
    public final String getPrefixUrl() {
        return Config.getQiniuServerUrl();
    }

    @NonNull
    @Override
    public final File getLocalFileDir() {
        return FileUtil.getServerDir();
    }

}
