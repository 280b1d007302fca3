package com.evneren.gugu.data.component.im.core.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

public class DbEntry {

    public Object getColumnBool(Cursor cursor, String text) {
        // MANUAL
    }

    public int getColumnInt(Cursor cursor, String text) {
        // MANUAL
    }

    public int getColumnInt(SQLiteOpenHelper sQLiteOpenHelper, String text, String[] text2, String text3) {
        // MANUAL
    }

    public long getColumnLong(Cursor cursor, String text) {
        // MANUAL
    }

    public long getColumnLong(SQLiteOpenHelper sQLiteOpenHelper, String text, String[] text2, String text3) {
        // MANUAL
    }

    public String getColumnString(Cursor cursor, String text) {
        // MANUAL
    }

    public String getColumnString(SQLiteOpenHelper sQLiteOpenHelper, String text, String[] text2, String text3) {
        // MANUAL
    }

    public Object parseBoolToInt(boolean enable) {
        // MANUAL
    }
}
