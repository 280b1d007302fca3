/*
 * Treats an existing, non-empty file at the task's target path as a cache hit, so a finished
 * download is not fetched again. The key is the absolute target path. A miss for a zero-length or
 * absent file also deletes that path.
 */
package com.evneren.gugu.common.api.core.downloader;

import android.text.TextUtils;

import com.evneren.gugu.data.center.FileUtil;

import java.io.File;

public class FileExistCache implements Cache {

    @Override
    public String getCacheKey(DownloadTask task) {
        return task.file.getAbsolutePath();
    }

    @Override
    public Result get(String key) {
        if(!TextUtils.isEmpty(key)) {
            File targetFile = FileUtil.getFile(key);
            if(targetFile.exists() && targetFile.length() > 0) {
                Result result = new Result();
                // Here url carries the file path, not the download URL.
                result.url = key;
                result.target = targetFile;
                result.loadFrom = Result.LoadFrom.DISK;
                return result;
            } else {
                delete(key);
            }
        }
        return null;
    }

    @Override
    public void save(String key, File target) {

    }

    @Override
    public void delete(String fileName) {
        FileUtil.deleteFile(fileName);
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public long size() {
        return 0;
    }

    @Override
    public long maxSize() {
        return 0;
    }
}
