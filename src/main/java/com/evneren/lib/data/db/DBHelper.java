/*
 * Thin wrapper over one SQLiteDatabase that turns failures into logged false or null results
 * instead of exceptions. It is built either around an open database or by opening a named file
 * under the application context, passing creation and upgrade to a DbCallback with a temporary
 * DBHelper around the database being set up. execSQL runs statements with optional bind arguments,
 * query copies every row of a cursor into string maps, and the static getColumn helpers read typed
 * values by column name with defaults for missing or null columns.
 */
package com.evneren.lib.data.db;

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
 * Description: sqlite帮助类
 */
public final class DBHelper {
    private final static boolean DEBUG = false;

    @NonNull
    private final SQLiteDatabase database;

    @NonNull
    private final Semaphore readSemaphore = new Semaphore(800);

    public DBHelper(@NonNull SQLiteDatabase database) {
        this.database = database;
    }

    public DBHelper(@NonNull String name, int version, @NonNull final DbCallback callback) {
        // getWritableDatabase runs here, so the file is opened, created or upgraded in the
        // constructor, and an exception from that open reaches the caller, unlike in the other
        // methods.
        database = new SQLiteOpenHelper(AppUtils.getApplication(), name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The callback gets a new DBHelper around the database still in setup, so it can
                // use execSQL before this constructor returns.
                callback.onCreate(new DBHelper(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                callback.onUpgrade(new DBHelper(db), oldVersion, newVersion);
            }
        }.getWritableDatabase();
    }

    /**
     * drop table
     */
    public boolean dropTable(@NonNull String tableName) {
        // The table name is concatenated into the SQL, since SQLite cannot bind identifiers.
        return execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    /**
     * exec
     * @return successful
     */
    public boolean execSQL(@NonNull String sql, @Nullable Object... bindArgs) {
        // Empty SQL returns false before touching the database.
        if (TextUtils.isEmpty(sql)) {
            return false;
        }

        try {
            // The two-argument SQLiteDatabase.execSQL rejects a null array, so calls without
            // arguments take the one-argument form.
            if (bindArgs == null || bindArgs.length == 0) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, bindArgs);
            }
            return true;
        } catch (Throwable e) {
            // Any failure, errors included, is logged by class and message and reported as false.
            LogUtils.e(e.getClass().getName() + ": " + e.getMessage());
        }

        return false;
    }

    /**
     * query one
     * @return record map
     */
    @Nullable
    public Map<String, String> queryOne(@NonNull String sql, @Nullable String... selectionArgs) {
        List<Map<String, String>> result = query(sql, selectionArgs);
        // Only the first row is returned and later rows are dropped; no rows gives an empty map
        // rather than null.
        return CollectionUtils.isEmpty(result) ? Collections.<String, String>emptyMap() : result.get(0);
    }

    /**
     * query
     * @return records list
     */
    @Nullable
    public List<Map<String, String>> query(@NonNull String sql,
                                           @Nullable String... selectionArgs) {
        if (TextUtils.isEmpty(sql)) {
            return null;
        }

        // rawQuery returns null when the query itself fails, which makes this method return null.
        Cursor cursor = rawQuery(sql, selectionArgs);
        if (cursor == null) {
            return null;
        }

        boolean acquired = false;
        try {
            // acquire can be interrupted; the flag makes the finally block release only a permit
            // that was actually taken.
            readSemaphore.acquire();
            acquired = true;
            List<Map<String, String>> value = new ArrayList<>();
            // Each row becomes a map from column name to string value; duplicate column names, as
            // in a join, keep the last column's value.
            while (cursor.moveToNext()) {
                int columnCount = cursor.getColumnCount();
                Map<String, String> record = new HashMap<>(columnCount);
                for (int i = 0; i < columnCount; i++) {
                    String columnName = cursor.getColumnName(i);
                    String columnValue = cursor.getString(i);
                    record.put(columnName, columnValue);
                }
                value.add(record);
            }
            // An empty list means no rows, distinct from null for a failure.
            return value;
        } catch (Throwable e) {
            LogUtils.e(e.getClass().getName() + ": " + e.getMessage());
        } finally {
            // The cursor is closed on every path, including when acquire fails.
            IOUtils.close(cursor);
            try {
                if (acquired) {
                    readSemaphore.release();
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
        }

        return null;
    }

    @Nullable
    public Cursor rawQuery(@NonNull String sql, @Nullable String... selectionArgs) {
        try {
            // The returned cursor is open and the caller must close it.
            return database.rawQuery(sql, selectionArgs);
        } catch (Throwable e) {
            LogUtils.e(e.getClass().getName() + ": " + e.getMessage());
        }

        return null;
    }

    public static String getColumnString(Cursor c, String columnName) {
        return getColumnString(c, columnName, "");
    }

    /**
     * A missing column (index -1) or a SQL NULL gives defaultVal; each typed getter below follows
     * the same pattern.
     */
    public static String getColumnString(Cursor c, String columnName, String defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getString(index) : defaultVal;
    }

    public static int getColumnInt(Cursor c, String columnName) {
        return getColumnInt(c, columnName, 0);
    }

    public static int getColumnInt(Cursor c, String columnName, int defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getInt(index) : defaultVal;
    }

    public static long getColumnLong(Cursor c, String columnName) {
        return getColumnLong(c, columnName, 0);
    }

    public static long getColumnLong(Cursor c, String columnName, long defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getLong(index) : defaultVal;
    }

    public static boolean getColumnBool(Cursor c, String columnName) {
        return getColumnBool(c, columnName, false);
    }

    public static boolean getColumnBool(Cursor c, String columnName, boolean defaultVal) {
        int index;
        // Only positive stored integers read as true, so both 0 and -1 give false.
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? parseIntToBool(c.getInt(index)) : defaultVal;
    }

    public static float getColumnFloat(Cursor c, String columnName) {
        return getColumnFloat(c, columnName, 0f);
    }

    public static float getColumnFloat(Cursor c, String columnName, float defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getFloat(index) : defaultVal;
    }

    public static double getColumnDouble(Cursor c, String columnName) {
        return getColumnDouble(c, columnName, 0.0);
    }

    public static double getColumnDouble(Cursor c, String columnName, double defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getDouble(index) : defaultVal;
    }

    public static byte[] getColumnBlob(Cursor c, String columnName) {
        // The default is a new empty array, so a missing blob never yields null.
        return getColumnBlob(c, columnName, new byte[]{});
    }

    public static byte[] getColumnBlob(Cursor c, String columnName, byte[] defaultVal) {
        int index;
        return ((index = c.getColumnIndex(columnName)) != -1 &&
                !c.isNull(index)) ? c.getBlob(index) : defaultVal;
    }

    public static int parseBoolToInt(boolean bool) {
        // Pairs with parseIntToBool for storing booleans as 1 or 0.
        return bool ? 1 : 0;
    }

    public static boolean parseIntToBool(int value) {
        return value > 0;
    }

    /**
     * Receives a DBHelper around the database while SQLiteOpenHelper is creating or upgrading it.
     */
    public interface DbCallback {

        void onCreate(@NonNull DBHelper db);

        void onUpgrade(@NonNull DBHelper db, int oldVersion, int newVersion);

    }
}
