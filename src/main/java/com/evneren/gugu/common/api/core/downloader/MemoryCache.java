/*
 * Maps urls to absolute file paths in memory and answers lookups only while the file still exists
 * on disk.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache implements Cache {
    /**
     * Keyed by the raw url, unlike FileCache, which hashes it.
     */
    private Map<String, String> store = new ConcurrentHashMap<>();
    @Override
    public String getCacheKey(DownloadTask task) {
        return task.id;
    }

    @Override
    public synchronized Result get(String url) {
        String path = store.get(url);
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                Result result = new Result();
                result.url = url;
                result.target = file;
                result.loadFrom = Result.LoadFrom.MEMORY;
                return result;
            } else {
                // A path whose file is gone is dropped and the call reports a miss.
                delete(url);
            }
        }
        return null;
    }

    @Override
    public synchronized void save(String url, File downloadFile) {
        // downloadFile must not be null; an existing path for the same url is overwritten.
        store.put(url, downloadFile.getAbsolutePath());
    }

    @Override
    public synchronized void delete(String url) {
        store.remove(url);
    }

    @Override
    public void deleteAll() {
        store.clear();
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
