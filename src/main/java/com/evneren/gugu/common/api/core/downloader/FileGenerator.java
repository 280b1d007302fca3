/*
 * Strategy for naming downloads; Builder uses generateFileName when the target is a directory.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.content.Context;

import java.io.File;

public interface FileGenerator {
    String generateFileName(String downloadUrl);
    File generateTargetFile(Context context);
}
