package com.evneren.gugu.data.component.im.core.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Column helpers shared by the IM table entries. A missing column reads as 0, false or null;
 * booleans are stored as 0 and 1.
 */
public class DbEntry {

    protected static String getColumnString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 ? cursor.getString(index) : null;
    }

    protected static int getColumnInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 ? cursor.getInt(index) : 0;
    }

    protected static long getColumnLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index >= 0 ? cursor.getLong(index) : 0L;
    }

    protected static boolean getColumnBool(Cursor cursor, String columnName) {
        return getColumnInt(cursor, columnName) != 0;
    }

    protected static int parseBoolToInt(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Runs the query and reads the column from its first row; no row gives null.
     */
    protected static String getColumnString(SQLiteOpenHelper dbHelper, String sql, String[] args, String columnName) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? getColumnString(cursor, columnName) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the query and reads the column from its first row; no row gives 0.
     */
    protected static int getColumnInt(SQLiteOpenHelper dbHelper, String sql, String[] args, String columnName) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? getColumnInt(cursor, columnName) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Runs the query and reads the column from its first row; no row gives 0.
     */
    protected static long getColumnLong(SQLiteOpenHelper dbHelper, String sql, String[] args, String columnName) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? getColumnLong(cursor, columnName) : 0L;
        } finally {
            cursor.close();
        }
    }
}
