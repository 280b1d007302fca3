/*
 * Records use history in its own SQLite database as rows keyed by id, each holding a type, a
 * target and a time. A shared DBHelper is created lazily, and a method returns null, an empty
 * string or false when that helper is missing. findByTypeLimit30 reads up to thirty rows of one
 * type and packs them into a JSON object that maps each target to its time in seconds.
 */
package com.evneren.gugu.data.local.db;

import android.database.sqlite.SQLiteFullException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.evneren.gugu.data.model.history.HistoryEntity;
import com.evneren.lib.core.common.CollectionUtils;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UseHistoryDao {

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "history";

    private static final String TABLE_NAME = "t_history";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_TARGET = "target";
    private static final String COLUMN_TIME = "time";

    /**
     * id is the primary key, so saving an entity with an existing id replaces that row through
     * INSERT OR REPLACE.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + COLUMN_ID + " TEXT PRIMARY KEY NOT NULL UNIQUE, "
            + COLUMN_TYPE + " TEXT NOT NULL, "
            + COLUMN_TARGET + " TEXT NOT NULL, "
            + COLUMN_TIME + " INTEGER DEFAULT 0"
            + ")";

    private static final String SQL_SELECT_ALL = "SELECT * FROM " + TABLE_NAME;
    /**
     * Caps the rows read for one type at thirty; the query sets no order.
     */
    private static final String SQL_SELECT_BY_TYPE_LIMIT_30 = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_TYPE + " = ? limit 30";
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" + COLUMN_ID + ", " + COLUMN_TYPE + ", " + COLUMN_TARGET + ", " + COLUMN_TIME + ") VALUES(?, ?, ?, ?)";

    private static DBHelper sDbHelper;

    private UseHistoryDao() {}

    @Nullable
    private static DBHelper getDbHelper() {
        if (sDbHelper == null) {
            synchronized (UseHistoryDao.class) {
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

    @Nullable
    public static List<HistoryEntity> findAll() {
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return null;
        }

        List<Map<String, String>> listMap = dbHelper.query(SQL_SELECT_ALL);
        if (CollectionUtils.isEmpty(listMap)) {
            return null;
        }

        List<HistoryEntity> entityList = new ArrayList<>();

        for (Map<String, String> map : listMap) {
            entityList.add(convert(map));
        }
        return entityList;
    }

    @NonNull
    public static String findByTypeLimit30(String type) {
        if (TextUtils.isEmpty(type)) {
            return "";
        }
        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return "";
        }

        List<Map<String, String>> listMap = dbHelper.query(SQL_SELECT_BY_TYPE_LIMIT_30, type);
        if (listMap == null || listMap.isEmpty()) {
            return "";
        }


        List<HistoryEntity> entityList = new ArrayList<>();
        for (Map<String, String> map : listMap) {
            entityList.add(convert(map));
        }

        // target -> time in seconds
        JsonObject obj = new JsonObject();
        for (HistoryEntity historyEntity : entityList) {
            if (!TextUtils.isEmpty(historyEntity.getTarget())) {
                // addProperty replaces an existing key, so of two rows with one target the later
                // one in the list wins. Integer division truncates the time: 1999 ms becomes 1
                // second.
                obj.addProperty(historyEntity.getTarget(), historyEntity.getTime() / 1000);
            }
        }
        return obj.toString();
    }

    /**
     * A null entity gives false. The four getters bind in column order: id, type, target, time.
     */
    public static boolean saveOrUpdate(HistoryEntity entity) {
        if(entity == null){
            return false;
        }

        DBHelper dbHelper = getDbHelper();
        if (dbHelper == null) {
            return false;
        }

        return dbHelper.execSQL(SQL_SAVE_OR_UPDATE,
                entity.getId(),
                entity.getType(),
                entity.getTarget(),
                entity.getTime()
        );
    }


    /**
     * Returns null for a null or empty map. Otherwise it builds the entity from the type, target
     * and time columns, with time parsed by parseLong.
     */
    private static HistoryEntity convert(@Nullable Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }

        return new HistoryEntity(
                map.get(COLUMN_TYPE),
                map.get(COLUMN_TARGET),
                TypeParseUtil.parseLong(map.get(COLUMN_TIME))
        );
    }
}
