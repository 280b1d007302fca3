package com.evneren.gugu.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A small disk cache of objects, one folder per cache name under the app's cache folder. Each
 * entry keeps its object with the time it runs out; an entry past its time reads as absent.
 */
public class ACache {
    private static final Map<String, ACache> sCaches = new HashMap<>();

    private final File mDir;
    /**
     * Key of the entry last stored or read.
     */
    private String mLastKey;

    private ACache(File dir) {
        mDir = dir;
    }

    public static synchronized ACache get(String cacheName) {
        ACache cache = sCaches.get(cacheName);
        if (cache == null) {
            cache = new ACache(new File(ContextUtil.getApplication().getCacheDir(), cacheName));
            sCaches.put(cacheName, cache);
        }
        return cache;
    }

    /**
     * Stores value under key for saveTime seconds.
     */
    public synchronized void put(String key, Serializable value, int saveTime) {
        mDir.mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.writeObject(value);
            mLastKey = key;
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            close(out);
        }
    }

    /**
     * The object stored under key, or null when there is none or it has run out (it is then
     * removed).
     */
    public synchronized Object getAsObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            if (System.currentTimeMillis() > in.readLong()) {
                close(in);
                in = null;
                file.delete();
                return null;
            }
            Object value = in.readObject();
            mLastKey = key;
            return value;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The object of the entry last stored or read, or null.
     */
    public synchronized Object getLastAsObject() {
        return mLastKey == null ? null : getAsObject(mLastKey);
    }

    public synchronized void clear() {
        File[] files = mDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        mLastKey = null;
    }

    private File getFile(String key) {
        return new File(mDir, String.valueOf(key.hashCode()));
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
