/*
 * Stores JSON strings in a SQLite key-value table and reads them back as CacheInfo objects. One
 * DBHelper is built lazily on first use. Building it opens cache.db, and its onCreate callback
 * creates the table. findByKey and saveOrUpdate both go through that helper. Saving stamps the row
 * with the current time, and reading maps the row's columns back onto CacheInfo fields.
 */
package com.evneren.gugu.data.local.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.cache.CacheInfo;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.Map;

/**
 * 缓存数据DAO类
 */
public class CacheDao {

    private static final String DB_NAME = "cache";
    private static final String TABLE_NAME = "t_cache";
    private static final int DB_VERSION = 1;

    private static final String COLUMN_KEY = "key";
    private static final String COLUMN_JSON = "json";
    private static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * The key column is the primary key, so each cache key maps to at most one row.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME
            + "(key TEXT PRIMARY KEY NOT NULL UNIQUE, json TEXT NOT NULL, create_time INTEGER DEFAULT 0)";
    /**
     * INSERT OR REPLACE makes a second save with the same key overwrite the row: saving key "a"
     * twice leaves one row holding the later json and create_time.
     */
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO "
            + TABLE_NAME + "(key, json, create_time) VALUES(?, ?, ?)";
    private static final String SQL_SELECT_ONE = "SELECT * FROM "
            + TABLE_NAME + " WHERE key = ?";

    private static DBHelper sDbHelper;

    private CacheDao() {}

    /**
     * Creation happens under the class lock with a second null check, so two first callers don't
     * each build a helper; building one opens the database at once.
     */
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (CacheDao.class) {
                if (sDbHelper == null) {
                    sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper db) {
                            db.execSQL(SQL_CREATE_TABLE);
                        }

                        @Override
                        public void onUpgrade(
                                @NonNull DBHelper db, int oldVersion, int newVersion) {
                        }
                    });
                }
            }
        }
        return sDbHelper;
    }

    @Nullable
    public static CacheInfo findByKey(String cacheKey) {
        CacheInfo entity = null;
        if (!TextUtils.isEmpty(cacheKey)) {
            Map<String, String> dataMap = getDbHelper().queryOne(SQL_SELECT_ONE, cacheKey);
            entity = convert(dataMap);
        }
        return entity;
    }

    /**
     * Returns false for an empty key or when DBHelper.execSQL fails; the current time in
     * milliseconds is bound as create_time.
     */
    public static boolean saveOrUpdate(String cacheKey, String json) {
        return !TextUtils.isEmpty(cacheKey)
                && getDbHelper().execSQL(SQL_SAVE_OR_UPDATE,
                cacheKey, json, System.currentTimeMillis());
    }

    /**
     * Builds a CacheInfo from one row map keyed by column name; a null or empty map yields null.
     */
    private static CacheInfo convert(@Nullable Map<String, String> dataMap) {
        CacheInfo entity = null;
        if (dataMap != null && !dataMap.isEmpty()) {
            entity = new CacheInfo();
            entity.key = dataMap.get(COLUMN_KEY);
            entity.json = dataMap.get(COLUMN_JSON);
            entity.createTime = TypeParseUtil.parseLong(dataMap.get(COLUMN_CREATE_TIME));
        }
        return entity;
    }
}
