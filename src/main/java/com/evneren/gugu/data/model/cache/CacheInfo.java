/*
 * One cache row: its key, the stored JSON text and its save time.
 */
package com.evneren.gugu.data.model.cache;

/**
 * 缓存实体
 */
public class CacheInfo {
    public String key;
    public String json;
    /**
     * Milliseconds taken from System.currentTimeMillis when CacheDao saved the row.
     */
    public long createTime;

    @Override
    public String toString() {
        return "CacheInfo{" +
                "key='" + key + '\'' +
                ", json=" + json +
                ", createTime=" + createTime +
                '}';
    }
}
