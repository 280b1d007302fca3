/*
 * Default naming for directory targets: the saved file's name is derived from the download URL by
 * Utils.createFileName.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.content.Context;

import java.io.File;

public class DefaultFileGenerator implements FileGenerator {
    @Override
    public File generateTargetFile(Context context) {
        return null;
    }

    @Override
    public String generateFileName(String downloadUrl) {
        return Utils.createFileName(downloadUrl);
    }
}
