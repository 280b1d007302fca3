/*
 * Stores history entries in one SQLite table through static methods over a single lazily built
 * DBHelper. Rows are keyed by a text id, so saveOrUpdate's INSERT OR REPLACE overwrites a row with
 * the same id instead of adding one. Each reader gets rows back as column-name maps and turns them
 * into HistoryEntity objects via convert; findByTypeLimit30 further flattens up to 30 rows into a
 * JSON object string.
 */
package com.evneren.gugu.data.local.db;

import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.gugu.libraries.common.CollectionUtils;
import com.evneren.gugu.libraries.common.LogUtils;
import com.evneren.gugu.libraries.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HistoryDao {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "history";
    private static final String TABLE_NAME = "t_history";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TARGET = "target";
    private static final String COLUMN_TIME = "time";
    //创建表
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            "id TEXT PRIMARY KEY NOT NULL UNIQUE, " +
            "type TEXT NOT NULL, " +
            "target TEXT NOT NULL, " +
            "time INTEGER DEFAULT 0" +
            ")";
    //插入或更新
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO t_history(id, type, target, time) VALUES(?, ?, ?, ?)";
    //查询所有
    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    //根据类型查询
    private static final String SQL_SELECT_BY_TYPE = "SELECT * FROM t_history WHERE type = ?";
    //查询前面30条
    private static final String SQL_SELECT_BY_TYPE_LIMIT_30 = "SELECT * FROM t_history WHERE type = ? limit 30";


    private static DBHelper sDbHelper;

    private HistoryDao() {}

    private static DBHelper getDbHelper() {
        // The outer check skips the lock once the helper exists; the inner one stops two threads
        // that both passed the outer check from each creating a helper.
        if (sDbHelper == null) {
            synchronized (HistoryDao.class) {
                if (sDbHelper == null) {
                    sDbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper db) {
                            try {
                                db.execSQL(SQL_CREATE_TABLE);
                            } catch (Throwable e) {
                                LogUtils.w(e);
                            }
                        }
                        @Override
                        public void onUpgrade(@NonNull DBHelper db, int oldVersion, int newVersion) {}
                    });
                }
            }
        }
        return sDbHelper;
    }

    @Nullable
    public static List<HistoryEntity> findAll() {
        List<Map<String, String>> allDataMap = getDbHelper().query(SQL_SELECT_ALL);
        List<HistoryEntity> entities = null;
        // Returns null, not an empty list, when CollectionUtils reports no rows; an empty row map
        // becomes a null entry via convert.
        if (!CollectionUtils.isEmpty(allDataMap)) {
            entities = new ArrayList<>();
            for (Map<String, String> dataMap : allDataMap) {
                entities.add(convert(dataMap));
            }
        }
        return entities;
    }

    @Nullable
    public static List<HistoryEntity> findByType(String type) {
        List<HistoryEntity> entities = null;
        if (!TextUtils.isEmpty(type)) {
            List<Map<String, String>> allDataMap = getDbHelper().query(SQL_SELECT_BY_TYPE, type);
            // Unlike findAll, a non-null but empty result yields an empty list; null comes back
            // only for a null or empty type or a null query result.
            if (allDataMap != null) {
                entities = new ArrayList<>();
                for (Map<String, String> dataMap : allDataMap) {
                    entities.add(convert(dataMap));
                }
            }
        }
        return entities;
    }

    @NonNull
    public static String findByTypeLimit30(String type) {
        String jsonObjectString = "";
        if (!TextUtils.isEmpty(type)) {
            List<Map<String, String>> allDataMap = getDbHelper().query(SQL_SELECT_BY_TYPE_LIMIT_30, type);
            if (allDataMap != null && !allDataMap.isEmpty()) {
                List<HistoryEntity> entities = new ArrayList<>();
                for (Map<String, String> dataMap : allDataMap) {
                    entities.add(convert(dataMap));
                }

                // Maps each non-empty target to its time divided by 1000 with long division, so
                // time 5500 becomes 5; a repeated target keeps the value of the last row, and with
                // no rows or no type the method returns an empty string.
                JsonObject jsonObject = new JsonObject();
                for (HistoryEntity entity : entities) {
                    if (!TextUtils.isEmpty(entity.getTarget())) {
                        jsonObject.addProperty(entity.getTarget(), entity.getTime() / 1000);
                    }
                }
                jsonObjectString = jsonObject.toString();
            }
        }
        return jsonObjectString;
    }

    public static boolean saveOrUpdate(HistoryEntity entity) {
        // Bind order id, type, target, time matches the column list; a null entity returns false
        // without touching the database.
        return entity != null && getDbHelper().execSQL(SQL_SAVE_OR_UPDATE,
                entity.getId(), entity.getType(), entity.getTarget(), entity.getTime());
    }

    private static HistoryEntity convert(@Nullable Map<String, String> dataMap) {
        // The id column is not passed to the entity; the time text goes through
        // TypeParseUtil.parseLong.
        return dataMap != null && !dataMap.isEmpty()
                ? new HistoryEntity(dataMap.get(COLUMN_TYPE), dataMap.get(COLUMN_TARGET), TypeParseUtil.parseLong(dataMap.get(COLUMN_TIME)))
                : null;
    }
}
