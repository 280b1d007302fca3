/*
 * SQLiteOpenHelper that runs caller-supplied statement lists on creation and on any upgrade, and
 * wraps insert, update, delete and query. Column and value arrays are paired by index. where()
 * joins the columns into equality tests with placeholders, and the values are bound to those
 * placeholders. Each call gets the database from getWritableDatabase or getReadableDatabase. Table
 * and column names, and the SQL given to the raw overloads, go into the statement text as given.
 */
package com.evneren.gugu.create.views.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The SQLite database of the old editor's tables: table creation, and inserts, updates, deletes
 * and queries that match columns to values. Values always go in as parameters.
 */
public class SQLGETetWritableData extends SQLiteOpenHelper {

    /**
     * Run in list order; a null list skips that step.
     */
    private final List<String> mInitSql;
    private final List<String> mUpgradeSql;

    public SQLGETetWritableData(Context context, String name, int version, List<String> initSql, List<String> upgradeSql) {
        super(context, name, null, version);
        mInitSql = initSql;
        mUpgradeSql = upgradeSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (mInitSql != null) {
            for (String sql : mInitSql) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (mUpgradeSql != null) {
            // Each upgrade runs the whole list, whatever oldVersion and newVersion are.
            for (String sql : mUpgradeSql) {
                db.execSQL(sql);
            }
        }
    }

    public boolean isTableHave(String tableName) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "select count(*) from sqlite_master where type = 'table' and name = ?", new String[]{tableName});
        try {
            // The finally block closes the cursor even when reading it throws.
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void createTable(String sql) {
        if (sql != null && sql.length() > 0) {
            getWritableDatabase().execSQL(sql);
        }
    }

    public void insert(String tableName, String[] keys, String[] values) {
        ContentValues row = new ContentValues();
        // keys and values pair by index; a values array shorter than keys throws
        // ArrayIndexOutOfBoundsException, and every value is stored as text.
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], values[i]);
        }
        // The new row id that insert returns is not passed on.
        getWritableDatabase().insert(tableName, null, row);
    }

    public void update(String tableName, String[] keys, String[] values, String[] whereKeys, String[] whereValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < keys.length; i++) {
            row.put(keys[i], values[i]);
        }
        // whereValues bind to where(whereKeys) in order; with no where keys every row is updated.
        getWritableDatabase().update(tableName, row, where(whereKeys), whereValues);
    }

    /** Deletes the rows whose columns hold the values; no columns deletes all rows. */
    public void delete(String tableName, String[] keys, String[] values) {
        // With no keys the values are dropped, so no arguments are bound without placeholders.
        getWritableDatabase().delete(tableName, where(keys), keys == null || keys.length == 0 ? null : values);
    }

    public void delete(String tableName, String whereClause, String[] whereArgs) {
        // An empty clause becomes null, which deletes every row.
        getWritableDatabase().delete(tableName, whereClause == null || whereClause.length() == 0 ? null : whereClause, whereArgs);
    }

    /** The rows whose columns hold the values (all rows with no columns); columns null means all columns. */
    public Cursor rawQuery(String tableName, String[] columns, String[] keys, String[] values) {
        // Grouping, having and ordering are all null, so rows come in SQLite's own order; the
        // caller closes the returned cursor.
        return getReadableDatabase().query(tableName, columns, where(keys), keys == null || keys.length == 0 ? null : values,
                null, null, null);
    }

    public Cursor rawQuery(String sql) {
        // The caller closes the returned cursor.
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * Example: {"id", "name"} gives "id = ? and name = ?"; null or empty gives null, which means
     * no filter.
     */
    private static String where(String[] keys) {
        if (keys == null || keys.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                sb.append(" and ");
            }
            sb.append(keys[i]).append(" = ?");
        }
        return sb.toString();
    }
}
