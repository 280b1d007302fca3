/*
 * Remembers, for each signed-in user, the local path saved for a serial, in a separate SQLite
 * database with a two-column table. Ids are namespaced by putting the current user id and an
 * underscore in front on every write and lookup, and convert strips that prefix when rows are read
 * back, so callers work with bare serial ids. As in the download store, one lazily built helper
 * creates the table and every query goes through getDbHelper.
 */
package com.evneren.gugu.data.local.db;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.movie.MovieSerialHistory;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MovieSerialVideoDao {

    private static final String DB_NAME = "movie_video";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "t_movie_video";

    private static final String COLUMN_ID = "id";
    private static final String COLUMN_RELATIVE_PATH = "output";

    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_RELATIVE_PATH + " TEXT NOT NULL)";

    private static final String SQL_SELECT_ONE = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?";
    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;

    /**
     * Because the key carries the user prefix, one serial saved under two users gives two rows,
     * while saving it again under the same user replaces that user's row.
     */
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME +
            "(" + COLUMN_ID + ", " + COLUMN_RELATIVE_PATH + ") VALUES(?, ?)";

    private static DBHelper sDbHelper;

    private MovieSerialVideoDao() {

    }

    /**
     * Same lazy creation as the download store: the field is checked again under the class lock
     * before the helper is built.
     */
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (MovieSerialVideoDao.class) {
                if (sDbHelper == null) {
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
    public static List<MovieSerialHistory> findAll() {
        // This query has no user filter, so it returns every user's rows, their ids read back bare.
        final List<Map<String, String>> list = getDbHelper().query(SQL_SELECT_ALL);
        if (CollectionUtils.isEmpty(list)) {
            // No rows at all gives null, not an empty list.
            return null;
        }
        final List<MovieSerialHistory> videoList = new ArrayList<>();
        for (Map<String, String> item : list) {
            videoList.add(convert(item));
        }
        // Drops a null entry that convert returns for an empty row map before the list is handed
        // back.
        videoList.remove(null);
        return videoList;
    }

    @Nullable
    public static MovieSerialHistory findById(String serialId) {
        // A null or empty id returns null before the user id is read or the database is queried.
        if (TextUtils.isEmpty(serialId)) {
            return null;
        }
        // rows are keyed per user: "<userId>_<serialId>"
        serialId = SettingsManagement.getUserId() + "_" + serialId;
        return convert(getDbHelper().queryOne(SQL_SELECT_ONE, serialId));
    }

    public static boolean saveOrUpdate(MovieSerialHistory entity) {
        if (entity == null) {
            return false;
        }
        // The row's key is prefixed, the caller's object keeps its bare id: with user 7, "abc" is
        // stored as "7_abc".
        return getDbHelper().execSQL(SQL_SAVE_OR_UPDATE,
                SettingsManagement.getUserId() + "_" + entity.serialId, entity.path);
    }

    private static MovieSerialHistory convert(@Nullable Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        final MovieSerialHistory history = new MovieSerialHistory();
        // The user prefix is dropped, so "7_abc" reads back as the bare id "abc" that findById
        // takes and saveOrUpdate prefixes.
        final String id = map.get(COLUMN_ID);
        // indexOf finds the first underscore, so a serial id that holds one itself survives:
        // "7_a_b" gives "a_b". An id with no underscore gives -1 + 1 = 0 and is kept whole.
        history.serialId = id.substring(id.indexOf('_') + 1);
        // The path is read from the column named "output", the same column name the download table
        // uses.
        history.path = map.get(COLUMN_RELATIVE_PATH);
        return history;
    }

}
