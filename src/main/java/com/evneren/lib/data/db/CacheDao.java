/*
 * Key-value store of JSON strings in the SQLite file cache.db, table t_cache, each row stamped
 * with the time it was written. The DBHelper is created lazily on first use and creates the table
 * when the file is new; findByKey reads a row back as a CacheInfo and saveOrUpdate replaces the
 * row for a key.
 */
package com.evneren.lib.data.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.lib.core.common.TypeParseUtil;

import java.util.Map;

/**
 * Description：缓存
 */
public class CacheDao {
    /**
     * Shared by all calls; creating it opens the database writable.
     */
    private static DBHelper sDbHelper;
    private static final String DB_NAME = "cache";
    /**
     * onUpgrade does nothing, so raising this version leaves the existing table as it is.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "t_cache";
    /**
     * INSERT OR REPLACE on the primary key overwrites any earlier row for the key and resets its
     * create_time.
     */
    private static final String SQL_SAVE_OR_UPDATE =
            "INSERT OR REPLACE INTO " + TABLE_NAME + "(key, json, create_time) VALUES(?, ?, ?)";
    private static final String SQL_SELECT_ONE = "SELECT * FROM " + TABLE_NAME + " WHERE key = ?";
    private static final String SQL_CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS t_cache(key TEXT PRIMARY KEY NOT NULL UNIQUE, json TEXT NOT NULL, create_time INTEGER DEFAULT 0)";

    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_CREATE_TIME = "create_time";

    private CacheDao() {
    }

    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (CacheDao.class) {
                if (sDbHelper == null) {
                    // The DBHelper constructor opens the database at once, so the first cache call
                    // does disk work on whatever thread makes it.
                    sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper dbHelper) {
                            dbHelper.execSQL(SQL_CREATE_TABLE);
                        }

                        @Override
                        public void onUpgrade(@NonNull DBHelper dbHelper, int oldVersion, int newVersion) {
                        }
                    });
                }
            }
        }
        return sDbHelper;
    }

    @Nullable
    public static CacheInfo findByKey(String key) {
        // A null or empty key is never looked up and reads as a miss.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        Map<String, String> resultMap = getDbHelper().queryOne(SQL_SELECT_ONE, key);
        // convert treats a null or empty map as a miss, so a key with no row gives null.
        return convert(resultMap);
    }

    public static boolean saveOrUpdate(String key, String json) {
        // An empty key is refused with false without touching the database.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // Milliseconds, matching the System.currentTimeMillis comparison in Repository.
        return getDbHelper().execSQL(SQL_SAVE_OR_UPDATE, key, json, System.currentTimeMillis());
    }

    private static CacheInfo convert(@Nullable Map<String, String> resultMap) {
        if (resultMap == null || resultMap.isEmpty()) {
            return null;
        }

        CacheInfo cacheInfo = new CacheInfo();
        cacheInfo.key = resultMap.get(COLUMN_KEY);
        cacheInfo.json = resultMap.get(COLUMN_JSON);
        cacheInfo.createTime = TypeParseUtil.parseLong(resultMap.get(COLUMN_CREATE_TIME));
        return cacheInfo;
    }
}
