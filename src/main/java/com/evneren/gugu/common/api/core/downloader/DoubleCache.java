/*
 * Layers two optional caches: reads try memory first and fall back to disk, while save, delete and
 * deleteAll go to both, and either cache may be null.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.File;

public class DoubleCache implements Cache {
    private Cache memoryCache;
    private Cache diskCache;

    public DoubleCache(Cache memory, Cache disk) {
        this.memoryCache = memory;
        this.diskCache = disk;
    }

    @Override
    public String getCacheKey(DownloadTask task) {
        // Keys by task id, while get, save and delete work with the url passed in.
        return task.id;
    }

    @Override
    public Result get(String url) {
        Result result = null;
        if (memoryCache != null) {
            result = memoryCache.get(url);
        }
        // A disk hit is returned as it is and is not copied into the memory cache.
        if (result == null && diskCache != null) {
             result = diskCache.get(url);
        }
        return result;
    }

    @Override
    public void save(String url, File downloadFile) {
        if (memoryCache != null) {
            memoryCache.save(url, downloadFile);
        }
        if (diskCache != null) {
            diskCache.save(url, downloadFile);
        }
    }

    @Override
    public void delete(String url) {
        if (memoryCache != null) {
            memoryCache.delete(url);
        }
        if (diskCache != null) {
            diskCache.delete(url);
        }
    }

    @Override
    public void deleteAll() {
        if (memoryCache != null) {
            memoryCache.deleteAll();
        }
        if (diskCache != null) {
            diskCache.deleteAll();
        }
    }

    @Override
    public long size() {
        // Size and capacity are not tracked and report zero.
        return 0;
    }

    @Override
    public long maxSize() {
        return 0;
    }
}
