/*
 * Plain holder for one cache row: its key, the stored JSON and the write time in milliseconds.
 */
package com.evneren.lib.data.db;

/**
 * Description：缓存信息
 */
public class CacheInfo {

    public String key;
    public String json;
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
