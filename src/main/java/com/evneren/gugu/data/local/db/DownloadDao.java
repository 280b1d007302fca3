/*
 * Keeps download records in a local SQLite database of their own, one row per download id, through
 * a single shared helper. Reads query the table and turn each result row, a map from column name
 * to string, into a DownloadEntity through convert. Writes bind an entity's fields to one
 * insert-or-replace statement, and every method reaches the database through getDbHelper, which
 * builds the helper first.
 */
package com.evneren.gugu.data.local.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.download.DownloadEntity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DownloadDao {

    private static final String DB_NAME = "download";
    private static final int DB_VERSION = 4;

    private static final String TABLE_NAME = "t_download";

    private static final String COLUMN_ID = "id";
    /**
     * Field and column names differ: relativePath is stored in column "output" and totalBytes in
     * "length", and convert and the insert must keep the same mapping.
     */
    private static final String COLUMN_RELATIVE_PATH = "output";
    private static final String COLUMN_ETAG = "etag";
    private static final String COLUMN_TOTAL_BYTES = "length";
    private static final String COLUMN_CREATE_TIME = "create_time";

    /**
     * id is the primary key, which is what lets SQL_SAVE_OR_UPDATE replace an existing row rather
     * than add a second one for the same download.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_RELATIVE_PATH + " TEXT NOT NULL, "
            + COLUMN_ETAG + " TEXT DEFAULT \"\", "
            + COLUMN_TOTAL_BYTES + " INTEGER DEFAULT 0, "
            + COLUMN_CREATE_TIME + " INTEGER DEFAULT 0)";

    private static final String SQL_SELECT_ONE = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;

    /**
     * Placeholders bind in this column order, matching the argument order in saveOrUpdate; saving
     * an id that already exists replaces every column of the old row.
     */
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME +
            "(" + COLUMN_ID + ", " + COLUMN_RELATIVE_PATH + ", " + COLUMN_ETAG + ", " + COLUMN_TOTAL_BYTES + ", " + COLUMN_CREATE_TIME + ") " +
            "VALUES(?, ?, ?, ?, ?)";

    private static DBHelper sDbHelper;

    private DownloadDao() {

    }

    /**
     * Builds the helper on first use, checking the field again inside the class lock before
     * creating it.
     */
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (DownloadDao.class) {
                if (sDbHelper == null) {
                    sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper dbHelper) {
                            // IF NOT EXISTS keeps this harmless if the table is already there.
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
    public static List<DownloadEntity> findAll() {
        final List<Map<String, String>> list = getDbHelper().query(SQL_SELECT_ALL);
        // No rows gives null rather than an empty list, so callers must check for null.
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        final List<DownloadEntity> downloadEntityList = new ArrayList<>();
        for (Map<String, String> item : list) {
            downloadEntityList.add(convert(item));
        }
        downloadEntityList.remove(null);
        return downloadEntityList;
    }

    @Nullable
    public static DownloadEntity findById(String downloadId) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(downloadId)) {
            return null;
        }
        // convert turns a null or empty row map into null, so an unknown id also yields null.
        return convert(getDbHelper().queryOne(SQL_SELECT_ONE, downloadId));
    }

    public static boolean saveOrUpdate(DownloadEntity entity) {
        if (entity == null) {
            return false;
        }
        return getDbHelper().execSQL(SQL_SAVE_OR_UPDATE,
                entity.downloadId, entity.relativePath, entity.etag, entity.totalBytes, entity.createTime);
    }

    private static DownloadEntity convert(@Nullable Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        final DownloadEntity entity = new DownloadEntity();
        entity.downloadId = map.get(COLUMN_ID);
        entity.relativePath = map.get(COLUMN_RELATIVE_PATH);
        entity.etag = map.get(COLUMN_ETAG);
        // Numbers come back as strings in the row map and are parsed to long here.
        entity.totalBytes = TypeParseUtil.parseLong(map.get(COLUMN_TOTAL_BYTES));
        entity.createTime = TypeParseUtil.parseLong(map.get(COLUMN_CREATE_TIME));
        return entity;
    }
}
