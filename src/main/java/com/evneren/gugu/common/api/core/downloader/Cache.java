/*
 * Abstracts a lookup that lets a hunter skip the network. A task maps to a key, and get returns a
 * ready Result for that key or null on a miss. NONE is a no-op variant whose get always misses and
 * whose sizes are zero.
 */
package com.evneren.gugu.common.api.core.downloader;

import java.io.File;

public interface Cache {

    String getCacheKey(DownloadTask task);

    /**
     * A null return means a miss, and FileHunter.hunt then downloads the file.
     */
    Result get(String key);
    void save(String key, File target);
    void delete(String file);
    void deleteAll();
    long size();
    long maxSize();

    class NONE implements Cache{

        @Override
        public String getCacheKey(DownloadTask task) {
            return null;
        }

        @Override
        public Result get(String key) {
            return null;
        }

        @Override
        public void save(String key, File target) {

        }

        @Override
        public void delete(String file) {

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
}
