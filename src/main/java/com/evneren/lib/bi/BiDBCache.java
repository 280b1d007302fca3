/*
 * Persists analytics events in one SQLite table so they survive restarts until they are reported.
 * Each call writes one row through a DBHelper that is created on first use and shared by all
 * callers. Rows are read back oldest-first by event time, either all of them or a limited count.
 * They are removed by type, id and time once delivered. Both reads share one cursor parser that
 * rebuilds each BiEvent and turns the ext column from JSON back into a string map.
 */
package com.evneren.lib.bi;

import android.database.Cursor;
import android.support.annotation.NonNull;

import com.google.gson.reflect.TypeToken;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.json.JsonUtils;
import com.evneren.lib.data.db.DBHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BiDBCache {
    private static final String DB_NAME = "bi_cache";
    private static final int DB_VERSION = 1;

    private static final String TABLE_EVENT = "tb_event";

    // columns
    private static final String COL_CHANNEL = "channel";
    private static final String COL_DEVICE_ID = "device_id";
    private static final String COL_SYSTEM = "system";
    private static final String COL_APP_VERSION = "app_version";
    private static final String COL_APP_SUB_VERSION = "app_sub_version";
    private static final String COL_TOKEN = "token";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_TYPE = "event_type";
    private static final String COL_ID = "event_id";
    private static final String COL_TIME = "event_time";
    private static final String COL_EXT = "event_ext";

    // table
    private static final String SQL_CREATE_TABLE_EVENT = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EVENT + "("
            + COL_CHANNEL + " TEXT, "
            + COL_DEVICE_ID + " TEXT, "
            + COL_SYSTEM + " TEXT, "
            + COL_APP_VERSION + " TEXT, "
            + COL_APP_SUB_VERSION + " INTEGER, "
            + COL_TOKEN + " TEXT, "
            + COL_USER_ID + " TEXT, "
            + COL_TYPE + " INTEGER, "
            + COL_ID + " TEXT, "
            + COL_TIME + " INTEGER, "
            + COL_EXT + " TEXT"
            + ")";

    // sql
    private static final String SQL_ADD_EVENT = "INSERT OR REPLACE INTO "
            + TABLE_EVENT + "("
            + COL_CHANNEL + ", "
            + COL_DEVICE_ID + ", "
            + COL_SYSTEM + ", "
            + COL_APP_VERSION + ", "
            + COL_APP_SUB_VERSION + ", "
            + COL_TOKEN + ", "
            + COL_USER_ID + ", "
            + COL_TYPE + ", "
            + COL_ID + ", "
            + COL_TIME + ", "
            + COL_EXT
            + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Rows are matched on type, id and time together, so every row that shares all three values is
     * deleted.
     */
    private static final String SQL_DELETE_EVENT = "DELETE FROM "
            + TABLE_EVENT
            + " WHERE "
            + COL_TYPE + " = ? AND "
            + COL_ID + " = ? AND "
            + COL_TIME + " = ? ";

    /**
     * Oldest-first ordering lets the caller drain the backlog in the order the events happened;
     * the limit is bound as a string argument.
     */
    private static final String SQL_SELECT_OLDEST_EVENT_WITH_LIMIT = "SELECT * FROM "
            + TABLE_EVENT
            + " ORDER BY " + COL_TIME + " ASC"
            + " LIMIT ?";

    private static final String SQL_SELECT_ALL_EVENT = "SELECT * FROM "
            + TABLE_EVENT
            + " ORDER BY " + COL_TIME + " ASC";

    /**
     * Shared helper, assigned only by getDbHelper.
     */
    private static DBHelper dbHelper;

    /**
     * Double-checked lazy creation: the outer check skips locking once the helper exists, and the
     * inner check stops two threads that both saw null from each building a helper. The table is
     * created in the onCreate callback with IF NOT EXISTS.
     */
    private static DBHelper getDbHelper() {
        if (dbHelper == null) {
            synchronized (BiDBCache.class) {
                if (dbHelper == null) {
                    dbHelper = new DBHelper(DB_NAME, DB_VERSION, new DBHelper.DbCallback() {
                        @Override
                        public void onCreate(@NonNull DBHelper helper) {
                            helper.execSQL(SQL_CREATE_TABLE_EVENT);
                        }

                        @Override
                        public void onUpgrade(@NonNull DBHelper helper, int oldVersion, int newVersion) {

                        }
                    });
                }
            }
        }
        return dbHelper;
    }

    /**
     * Writes one row per event, with the ext map stored as JSON text. The arguments follow the
     * column order in SQL_ADD_EVENT, so the two lists must change together.
     */
    public static void addEvent(BiEvent event) {
        getDbHelper().execSQL(SQL_ADD_EVENT,
                event.getChannel(),
                event.getDeviceId(),
                event.getSystem(),
                event.getAppVersion(),
                event.getAppSubVersion(),
                event.getToken(),
                event.getUserId(),
                event.getType(),
                event.getId(),
                event.getTime(),
                JsonUtils.toJson(event.getExt()));
    }

    public static List<BiEvent> getAllEvent() {
        return parseEventCursor(getDbHelper().rawQuery(SQL_SELECT_ALL_EVENT));
    }

    /**
     * Reads every row of the cursor into a BiEvent, in cursor order. A null, closed or empty
     * cursor gives an empty list. Any exception while reading is logged and the events parsed so
     * far are returned. The cursor is closed in every case, so callers must not reuse it.
     */
    private static List<BiEvent> parseEventCursor(Cursor cursor) {
        List<BiEvent> eventList = new ArrayList<>();
        try {
            if (cursor == null || cursor.isClosed() || cursor.getCount() <= 0) {
                return eventList;
            }
            cursor.moveToFirst();
            do {
                BiEvent event = new BiEvent();
                event.setChannel(DBHelper.getColumnString(cursor, COL_CHANNEL));
                event.setDeviceId(DBHelper.getColumnString(cursor, COL_DEVICE_ID));
                event.setSystem(DBHelper.getColumnString(cursor, COL_SYSTEM));
                event.setAppVersion(DBHelper.getColumnString(cursor, COL_APP_VERSION));
                event.setAppSubVersion(DBHelper.getColumnInt(cursor, COL_APP_SUB_VERSION));
                event.setToken(DBHelper.getColumnString(cursor, COL_TOKEN));
                event.setUserId(DBHelper.getColumnString(cursor, COL_USER_ID));
                event.setType(DBHelper.getColumnInt(cursor, COL_TYPE));
                event.setId(DBHelper.getColumnString(cursor, COL_ID));
                event.setTime(DBHelper.getColumnLong(cursor, COL_TIME));
                // ext is decoded with a TypeToken so the map keeps its String-to-String type at
                // runtime.
                event.setExt(JsonUtils.<HashMap<String, String>>fromJson(DBHelper.getColumnString(cursor, COL_EXT), new TypeToken<HashMap<String, String>>() {
                }));
                eventList.add(event);
            } while (cursor.moveToNext());
        } catch (Exception e) {
            LogUtils.e(e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return eventList;
    }

    /**
     * Returns at most limit rows with the smallest event times; BiManager calls it with
     * MAX_CACHE_SIZE to refill its memory queue.
     */
    public static List<BiEvent> getOldestEvent(int limit) {
        return parseEventCursor(getDbHelper().rawQuery(SQL_SELECT_OLDEST_EVENT_WITH_LIMIT, String.valueOf(limit)));
    }

    /**
     * Only type, id and time identify the row, so the event's time must still equal the value that
     * addEvent wrote.
     */
    public static void deleteEvent(BiEvent event) {
        getDbHelper().execSQL(SQL_DELETE_EVENT,
                event.getType(),
                event.getId(),
                event.getTime());
    }
}
