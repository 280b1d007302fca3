/*
 * Stores id-to-tag pairs for CardPoolRedPot objects in a private SQLite table, scoping each id to
 * the current user by prefixing it with the user id and an underscore. getDbHelper builds one
 * shared DBHelper on first use and leaves it null when construction throws SQLiteFullException.
 * Each public method checks for that and reports failure with null or false. findById and
 * saveOrUpdate add the prefix, while findAll returns the rows of every user with their stored,
 * prefixed ids.
 */
package com.evneren.gugu.data.local.db;

import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.center.SettingsManagement;
import com.evneren.gugu.data.model.movie_egg.CardPoolRedPot;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardMyRedPotDao {
    private static final String DB_NAME = "card_my_red";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "t_card_my_red";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_RELATIVE_TAG = "target";

    /**
     * id is the primary key, so saving an already stored prefixed id replaces its tag.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_RELATIVE_TAG + " TEXT NOT NULL)";
    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    private static final String SQL_SELECT_ONE = SQL_SELECT_ALL + " WHERE id = ?";
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME
            + "(" + COLUMN_ID + ", " + COLUMN_RELATIVE_TAG + ") VALUES(?, ?)";

    /**
     * Stays null after a failed construction, so the next getDbHelper call tries again.
     */
    private static DBHelper sDbHelper;

    private CardMyRedPotDao() {}

    /**
     * Builds the helper under the class lock; a full disk during construction is only logged.
     */
    @Nullable
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (CardMyRedPotDao.class) {
                if (sDbHelper == null) {
                    try {
                        sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                            @Override
                            public void onCreate(@NonNull DBHelper helper) {
                                helper.execSQL(SQL_CREATE_TABLE);
                            }

                            @Override
                            public void onUpgrade(@NonNull DBHelper helper, int oldVersion, int newVersion) {

                            }
                        });
                    } catch (SQLiteFullException e) {
                        LogUtils.e(e);
                    }
                }
            }
        }
        return sDbHelper;
    }

    /**
     * Null when the database is unavailable or the table is empty, so callers see null rather than
     * an empty list.
     */
    @Nullable
    public static List<CardPoolRedPot> findAll() {
        if (getDbHelper() == null) {
            return null;
        }
        List<Map<String, String>> list = getDbHelper().query(SQL_SELECT_ALL);
        if (CollectionUtils.isEmpty(list)) {
            return null;
        }
        List<CardPoolRedPot> redPotList = new ArrayList<>();
        for (Map<String, String> item : list) {
            redPotList.add(convert(item));
        }
        redPotList.remove(null);
        return redPotList;
    }

    /**
     * Expects an unprefixed id: with user id 42 and id 7 it looks up 42_7. An empty id, no
     * database or no matching row all give null.
     */
    @Nullable
    public static CardPoolRedPot findById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (getDbHelper() == null) {
            return null;
        }
        // stored ids are prefixed with the current user id
        id = SettingsManagement.getUserId() + "_" + id;
        Map<String, String> item = getDbHelper().queryOne(SQL_SELECT_ONE, id);
        return convert(item);
    }

    /**
     * Returns false when redPot is null or the database is unavailable.
     */
    public static boolean saveOrUpdate(CardPoolRedPot redPot) {
        if (redPot == null) {
            return false;
        }
        if (getDbHelper() == null) {
            return false;
        }
        // The caller's object keeps its id; an id that already carries the user prefix, such as
        // one from findById, is stored as is.
        String prefix = SettingsManagement.getUserId() + "_";
        // Example with user id 42: id 7 is stored under 42_7, and an id already equal to 42_7 is
        // stored unchanged.
        String key = redPot.id != null && redPot.id.startsWith(prefix) ? redPot.id : prefix + redPot.id;
        return getDbHelper().execSQL(SQL_SAVE_OR_UPDATE, key, redPot.tag);
    }

    /**
     * A null or empty row gives null; otherwise the id keeps its user prefix as stored.
     */
    private static CardPoolRedPot convert(@Nullable Map<String, String> item) {
        if (item == null || item.isEmpty()) {
            return null;
        }
        CardPoolRedPot redPot = new CardPoolRedPot();
        redPot.id = item.get(COLUMN_ID);
        redPot.tag = item.get(COLUMN_RELATIVE_TAG);
        return redPot;
    }
}
