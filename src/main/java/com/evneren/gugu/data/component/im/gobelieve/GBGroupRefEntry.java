/*
 * Stores a mapping between text app group IDs and integer GB group IDs in the gb_group_ref SQLite
 * table, and resolves it in either direction. Static helpers create and drop the table, save or
 * delete a mapping, and run lookups; one lookup joins into the im_group table and returns a full
 * IMGroup parsed by IMGroupEntry. Every helper takes an SQLiteOpenHelper and gets the database
 * from it on each call.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.cache.DbEntry;
import com.evneren.gugu.data.component.im.core.cache.IMGroupEntry;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.lib.core.common.LogUtils;

import java.util.List;

public class GBGroupRefEntry extends DbEntry {

    public static final String TABLE_NAME = "gb_group_ref";

    public static final String GROUP_ID = "group_id";

    public static final String GB_GROUP_ID = "gb_group_id";

    // language=SQLITE
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "("
            + "_id" + " INTEGER PRIMARY KEY asc AUTOINCREMENT NOT NULL, "
            + GROUP_ID + " TEXT NOT NULL UNIQUE, "
            + GB_GROUP_ID + " INTEGER NOT NULL UNIQUE"
            + ")";

    // language=SQLITE
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

    // 存储群组 ID 和 GBID 的关联
    // language=SQLITE
    private static final String SQL_SAVE_GROUP_REF = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" + GROUP_ID + ", " + GB_GROUP_ID + ")" + " VALUES(?, ?)";

    // 删除群组引用
    // language=SQLITE
    private static final String SQL_DELETE_GROUP_REF_BY_GB = "DELETE FROM " + TABLE_NAME + " WHERE " + GB_GROUP_ID + " = ?";

    // 删除群组引用
    // language=SQLITE
    private static final String SQL_DELETE_GROUP_REF_BY_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ?";

    // 通过 GBID 获取群组
    // language=SQLITE
    private static final String SQL_GET_GROUP_BY_GB_ID = "SELECT * FROM " + "im_group" + " WHERE " + "group_id" + " = " + "(SELECT " + GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + GB_GROUP_ID + " = ?)";

    // 通过 GBID 获取群组 ID
    // language=SQLITE
    private static final String SQL_GET_GROUP_ID = "SELECT " + GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + GB_GROUP_ID + " = ?";

    // 通过群组 ID 获取 GBID
    // language=SQLITE
    private static final String SQL_GET_GB_GROUP_ID = "SELECT " + GB_GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ?";

    // 创建表结构
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    // 删除表结构
    public static void dropTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    // 保存群组 ID 和 GBID 的关联
    public static void saveGroupRef(
            SQLiteOpenHelper dbHelper,
            String groupID,
            long gbGroupID) {
        // Only -1 is rejected as a missing GB ID here, so 0 is stored, while the delete and lookup
        // helpers reject 0.
        if (dbHelper == null || TextUtils.isEmpty(groupID) || gbGroupID == -1) {
            LogUtils.d("dbHelper or groupID or gbGroupID is null");
            return;
        }
        dbHelper.getWritableDatabase().execSQL(
                SQL_SAVE_GROUP_REF,
                new Object[]{groupID, gbGroupID});
    }

    // 根据 GBID 删除群组关系
    public static void delGroupRefByGBGroupID(
            SQLiteOpenHelper dbHelper,
            long gbGroupID) {
        // A GB ID of 0 is treated as absent, so nothing is deleted.
        if (dbHelper == null || gbGroupID == 0) {
            LogUtils.d("dbHelper or gbGroupID is null");
            return;
        }
        dbHelper.getWritableDatabase().execSQL(
                SQL_DELETE_GROUP_REF_BY_GB,
                new Object[]{gbGroupID});
    }

    // 根据群组 ID 删除群组关系
    public static void delGroupRefByGroupID(
            SQLiteOpenHelper dbHelper,
            String groupID) {
        if (dbHelper == null || TextUtils.isEmpty(groupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return;
        }
        dbHelper.getWritableDatabase().execSQL(
                SQL_DELETE_GROUP_REF_BY_ID,
                new Object[]{groupID});
    }


    // 根据 GBID 获取关联群组
    public static IMGroup getIMGroupByGBGroupID(
            SQLiteOpenHelper dbHelper,
            long gbGroupID) {

        if (dbHelper == null || gbGroupID == 0) {
            LogUtils.d("dbHelper or gbGroupID is null");
            return null;
        }

        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                SQL_GET_GROUP_BY_GB_ID,
                new String[]{String.valueOf(gbGroupID)}
        );

        // Only the first parsed group is returned; an empty or null result gives null.
        List<IMGroup> contacts = IMGroupEntry.parseGroups(cursor);
        if (contacts != null && contacts.size() > 0) {
            return contacts.get(0);
        }
        return null;
    }

    // 根据群组 ID 获取 GBID
    public static long getGBGroupId(SQLiteOpenHelper dbHelper, @NonNull String groupID) {
        // Delegates to the DbEntry helper, which reads the GB_GROUP_ID column of the row matched
        // by the group ID.
        return getColumnLong(dbHelper, SQL_GET_GB_GROUP_ID, new String[]{groupID}, GB_GROUP_ID);
    }

    // 根据 GBID 获取群组 ID
    public static String getGroupID(SQLiteOpenHelper dbHelper, long gbGroupID) {
        return getColumnString(dbHelper, SQL_GET_GROUP_ID, new String[]{String.valueOf(gbGroupID)}, GROUP_ID);
    }
}
