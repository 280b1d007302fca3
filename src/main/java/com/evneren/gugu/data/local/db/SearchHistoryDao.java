/*
 * Keeps search keywords in an SQLite table, one row per keyword, holding a type label and a time.
 * A single shared DBHelper is opened lazily by getDbHelper, and every public method first fetches
 * it. If that helper is null, the method returns a fallback value instead: 0, null, an empty list
 * or false. Rows come back from DBHelper as column-to-string maps, which convert turns into
 * SearchHistoryEntity objects.
 */
package com.evneren.gugu.data.local.db;

import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.model.history.SearchHistoryEntity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchHistoryDao {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "search_history";

    private static final String TABLE_NAME = "t_search_history";
    private static final String COLUMN_KEYWORD = "keyword";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TIME = "time";
    /**
     * Alias given to the count(*) result in SQL_SELECT_COUNT, not a column of the table; count()
     * reads the value back under this key.
     */
    private static final String _COLUMN_COUNT = "_count_size";

    /**
     * keyword is the primary key across all types, so one keyword can hold only one row. If it is
     * saved under a second type, that row replaces the first.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_KEYWORD + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_TYPE + " TEXT NOT NULL, "
            + COLUMN_TIME + " INTEGER DEFAULT 0"
            + ")";

    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Newest first by time, and never more than ten rows per call.
     */
    private static final String SQL_SELECT_BY_TYPE_LIMIT_10 = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = ? ORDER BY " + COLUMN_TIME + " DESC limit 10";
    private static final String SQL_DELETE_BY_TYPE = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = ?";
    private static final String SQL_SELECT_LAST_ONE = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = ? limit 1";
    private static final String SQL_DELETE_BY_KEYWORD = "DELETE FROM " + TABLE_NAME + " WHERE " + COLUMN_KEYWORD + " = ?";

    /**
     * On a keyword conflict SQLite deletes the old row and inserts the new one. Searching a
     * keyword again therefore refreshes its time and moves it to the front of findByTypeLimit10.
     */
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" + COLUMN_KEYWORD + ", " + COLUMN_TYPE + ", " + COLUMN_TIME + ") VALUES(?, ?, ?)";
    /**
     * Counts the rows of every type together, not of a single type.
     */
    private static final String SQL_SELECT_COUNT = "SELECT count(*) AS " + _COLUMN_COUNT + " FROM " + TABLE_NAME;
    /**
     * Volatile, so a thread that sees a non-null value in the unlocked first check also sees a
     * fully built helper.
     */
    private static volatile DBHelper sDbHelper;

    private SearchHistoryDao() {
    }

    @Nullable
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (SearchHistoryDao.class) {
                if (sDbHelper == null) {
                    try {
                        sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                            @Override
                            public void onCreate(@NonNull DBHelper db) {
                                db.execSQL(SQL_CREATE_TABLE);
                            }

                            @Override
                            public void onUpgrade(@NonNull DBHelper db, int oldVersion, int newVersion) {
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
     * Returns 0 when there is no helper or the count query returns no row. The value under the
     * alias is parsed with 0 passed as the fallback.
     */
    public static long count() {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return 0;
        }

        Map<String, String> map = dbHelper.queryOne(SQL_SELECT_COUNT);
        if (CollectionUtils.isEmpty(map)) {
            return 0;
        }

        return TypeParseUtil.parseLong(map.get(_COLUMN_COUNT), 0);
    }

    @Nullable
    public static List<SearchHistoryEntity> findAll() {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }

        List<Map<String, String>> listMap = dbHelper.query(SQL_SELECT_ALL);
        if (CollectionUtils.isEmpty(listMap)) {
            return null;
        }

        List<SearchHistoryEntity> entityList = new ArrayList<>();

        for (Map<String, String> map : listMap) {
            entityList.add(convert(map));
        }
        return entityList;
    }

    @NonNull
    public static List<String> findByTypeLimit10(@NonNull SearchHistoryEntity.SearchType type) {
        if (type == SearchHistoryEntity.SearchType.UNKNOWN) {
            return Collections.emptyList();
        }

        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return Collections.emptyList();
        }

        List<Map<String, String>> listMap = dbHelper.query(SQL_SELECT_BY_TYPE_LIMIT_10, type.label);
        if (CollectionUtils.isEmpty(listMap)) {
            return Collections.emptyList();
        }

        List<String> keywordList = new ArrayList<>();
        for (Map<String, String> map : listMap) {
            SearchHistoryEntity history = convert(map);
            // Rows whose stored label parses back to UNKNOWN are dropped. The list can therefore
            // hold fewer entries than the rows the query returned.
            if (history != null && history.type != SearchHistoryEntity.SearchType.UNKNOWN) {
                keywordList.add(history.keyword);
            }
        }
        return keywordList;
    }

    @Nullable
    public static SearchHistoryEntity findLastOneByType(@NonNull SearchHistoryEntity.SearchType type) {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }
        // queryOne giving a null or empty map makes convert return null, so no matching row yields
        // null.
        return convert(dbHelper.queryOne(SQL_SELECT_LAST_ONE, type.label));
    }


    /**
     * A null entity gives false. entity.type must not be null, because its label is bound as the
     * second parameter; the three values fill keyword, type and time in that order.
     */
    public static boolean saveOrUpdate(SearchHistoryEntity entity) {
        if (entity == null) {
            return false;
        }

        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return false;
        }

        return dbHelper.execSQL(SQL_SAVE_OR_UPDATE,
                entity.keyword,
                entity.type.label,
                entity.time
        );
    }

    public static boolean deleteByKeyword(@NonNull String keyword) {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return false;
        }
        // The helper is fetched before the emptiness check, but an empty keyword returns false
        // without running SQL. The delete matches keyword only, so it removes that keyword
        // whatever its type.
        return !TextUtils.isEmpty(keyword) && dbHelper.execSQL(SQL_DELETE_BY_KEYWORD, keyword);
    }

    public static boolean deleteByType(@NonNull SearchHistoryEntity.SearchType type) {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return false;
        }
        // Removes every row carrying this type's label and leaves the other types untouched.
        return dbHelper.execSQL(SQL_DELETE_BY_TYPE, type.label);
    }

    @Nullable
    private static SearchHistoryEntity convert(@Nullable Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        return new SearchHistoryEntity(
                SearchHistoryEntity.SearchType.parse(map.get(COLUMN_TYPE)),
                map.get(COLUMN_KEYWORD),
                TypeParseUtil.parseLong(map.get(COLUMN_TIME))
        );
    }
}
