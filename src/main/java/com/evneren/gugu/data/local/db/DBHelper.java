/*
 * Wraps one SQLiteDatabase and turns failures into return values: execSQL reports success as a
 * boolean, and rawQuery and query give null on failure, with each caught error logged. The first
 * constructor opens a writable database file named dbName + ".db" and hands schema work to a
 * DbCallback. Reads pass through three steps: rawQuery, then query, which copies each row into a
 * map of column name to string value, then queryOne, which keeps the first row.
 */
package com.evneren.gugu.data.local.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.lib.core.app.AppUtils;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.IOUtils;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * 轻量级数据库工具
 */
public final class DBHelper {

    private static final boolean DEBUG = false;

    @NonNull
    private final SQLiteDatabase database;

    /**
     * getWritableDatabase creates or upgrades the file right away, so the callback has finished
     * before this constructor returns; for dbName "cache" the file is cache.db.
     */
    public DBHelper(@NonNull String dbName, int version, @NonNull final DbCallback callback) {
        SQLiteOpenHelper sqLiteOpenHelper = new SQLiteOpenHelper(AppUtils.getApplication(),
                dbName + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The callback gets a helper around db, not this object, because this object's
                // database field is not assigned until getWritableDatabase returns.
                callback.onCreate(new DBHelper(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(new DBHelper(db), oldVersion, newVersion);
            }
        };

        database = sqLiteOpenHelper.getWritableDatabase();
    }

    /**
     * Wraps a database that is already open; the callback helpers are built this way.
     */
    public DBHelper(@NonNull SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The table name is joined straight into the SQL text.
     */
    public boolean dropTable(@NonNull String tableName) {
       return execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * Execute SQL.
     * @param sql SQL statement
     * @param bindArgs bind arguments, may be empty
     * @return result of execute, may be {@code true} or {@code false}.
     */
    public boolean execSQL(@NonNull String sql, @Nullable Object...bindArgs) {
        boolean success = false;
        if (!TextUtils.isEmpty(sql)) {
            try {
                // SQLiteDatabase.execSQL rejects a null bindArgs array, so calls without arguments
                // use the one-argument overload.
                if (bindArgs == null || bindArgs.length == 0) {
                    database.execSQL(sql);
                } else {
                    database.execSQL(sql, bindArgs);
                }
                success = true;
            } catch (Throwable throwable) {
                LogUtils.e(throwable.getClass().getName() + ": " + throwable.getMessage());
            }
        }
        return success;
    }

    /**
     * Returns only the first row; with no rows it returns an empty map, so callers must check for
     * emptiness as well as null.
     */
    @Nullable
    public Map<String, String> queryOne(@NonNull String sql, @Nullable String...selectionArgs) {
        List<Map<String, String>> allDataMap = query(sql, selectionArgs);
        return CollectionUtils.isEmpty(allDataMap) ? Collections.<String, String>emptyMap() : allDataMap.get(0);
    }

    /**
     * Returns null when sql is empty, rawQuery fails or reading throws, and an empty list when
     * nothing matches.
     */
    @Nullable
    public List<Map<String, String>> query(@NonNull String sql, @Nullable String...selectionArgs) {
        List<Map<String, String>> allDataMap = null;
        if (!TextUtils.isEmpty(sql)) {
            Cursor cursor = rawQuery(sql, selectionArgs);
            if (cursor != null) {
                boolean acquired = false;
                try {
                    // Each call holds one of this instance's 800 semaphore permits while it walks
                    // the cursor; acquire blocks once all are taken.
                    readSemaphore.acquire();
                    acquired = true;
                    allDataMap = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        int columnCount = cursor.getColumnCount();
                        // If two columns share a name, the later one replaces the earlier in the
                        // map.
                        Map<String, String> dataMap = new HashMap<>(columnCount);
                        for (int i = 0; i < columnCount; i++) {
                            String columnName = cursor.getColumnName(i);
                            dataMap.put(columnName, cursor.getString(i));
                        }
                        allDataMap.add(dataMap);
                    }
                } catch (Throwable throwable) {
                    // Rows already read are dropped, so a partial list is never returned.
                    allDataMap = null;
                    LogUtils.e(throwable.getClass().getName() + ": " + throwable.getMessage());
                } finally {
                    // The cursor is closed in every case. The permit is released only if acquire
                    // succeeded, so an interrupted wait never returns a permit it didn't take.
                    IOUtils.close(cursor);
                    try {
                        if (acquired) {
                            readSemaphore.release();
                        }
                    } catch (Exception e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
        return allDataMap;
    }

    /**
     * 读取并发量控制
     */
    @NonNull
    private final Semaphore readSemaphore = new Semaphore(800);

    /**
     * Perform Query
     * @param sql SQL statement
     * @param selectionArgs selection
     * @return cursor of the result, or {@code null} if the query failed.
     */
    @Nullable
    public Cursor rawQuery(@NonNull String sql, @Nullable String...selectionArgs) {
        // selectionArgs fill the ? placeholders in order.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, selectionArgs);
        } catch (Throwable throwable) {
            LogUtils.e(throwable.getClass().getName() + ": " + throwable.getMessage());
        }
        return cursor;
    }

    /**
     * Schema hooks run from the opening constructor, each given a helper bound to the database
     * being opened.
     */
    public interface DbCallback {
        void onCreate(@NonNull DBHelper db);
        void onUpgrade(@NonNull DBHelper db, int oldVersion, int newVersion);
    }
}
