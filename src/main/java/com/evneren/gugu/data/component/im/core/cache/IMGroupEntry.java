/*
 * Stores IMGroup objects in the im_group table, one row per group ID, and reads them back. Each
 * method takes the SQLiteOpenHelper handed in by IMDbCache and runs one statement on it. A null
 * helper, null group or empty ID is logged and answered with nothing, null or an empty list. Reads
 * go through parseGroups, which builds IMGroup objects from cursor rows by column name and closes
 * the cursor. IMDbCache calls createTable and dropTable when the database is created or upgraded.
 */
package com.evneren.gugu.data.component.im.core.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IMGroupEntry extends DbEntry {
    public static final String TABLE_NAME = "im_group";
    public static final String GROUP_ID = "group_id";
    public static final String GROUP_NAME = "group_name";
    public static final String GROUP_TYPE = "group_type";
    public static final String GROUP_TYPE_NAME = "group_type_name";
    public static final String AVATAR = "avatar";
    public static final String DESCRIPTION = "description";
    public static final String MEMBER_COUNT = "member_count";
    public static final String IS_SILENT = "is_silent";
    public static final String IS_FORBID = "is_forbid";
    public static final String IS_CLOSURE = "is_closure";
    public static final String IS_MEMBER = "is_member";
    public static final String IS_JOIN = "is_join";
    /**
     * group_id is UNIQUE, which lets SQL_SAVE_GROUP replace an existing group instead of adding a
     * second row. _id is only a row key and is never read here.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY asc AUTOINCREMENT NOT NULL, " +
            GROUP_ID + " TEXT NOT NULL UNIQUE, " +
            GROUP_NAME + " TEXT, " +
            GROUP_TYPE + " INTEGER, " +
            GROUP_TYPE_NAME + " TEXT, " +
            AVATAR + " TEXT, " +
            DESCRIPTION + " TEXT, " +
            MEMBER_COUNT + " INTEGER, " +
            IS_SILENT + " INTEGER, " +
            IS_FORBID + " INTEGER, " +
            IS_CLOSURE + " INTEGER, " +
            IS_MEMBER + " INTEGER, " +
            IS_JOIN + " INTEGER)";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * On a group_id conflict SQLite deletes the old row and inserts the new one. Every column is
     * overwritten, including with nulls, and the row gets a new _id.
     */
    private static final String SQL_SAVE_GROUP = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            GROUP_ID + ", " +
            GROUP_NAME + ", " +
            GROUP_TYPE + ", " +
            GROUP_TYPE_NAME + ", " +
            AVATAR + ", " +
            DESCRIPTION + ", " +
            MEMBER_COUNT + ", " +
            IS_SILENT + ", " +
            IS_FORBID + ", " +
            IS_CLOSURE + ", " +
            IS_MEMBER + ", " +
            IS_JOIN + ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private static final String SQL_FIND_GROUP_BY_ID = "SELECT * FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ?";
    private static final String SQL_FIND_ALL_GROUP = "SELECT * FROM " + TABLE_NAME;
    private static final String SQL_DELETE_GROUP_BY_ID = "DELETE FROM " + TABLE_NAME +  " WHERE " + GROUP_ID + " = ?";
    private static final String SQL_DELETE_ALL_GROUP = "DELETE FROM " + TABLE_NAME;
    /**
     * Changes only is_silent and leaves the other stored fields as they were.
     */
    private static final String SQL_SILENT_GROUP = "UPDATE " + TABLE_NAME + " SET " + IS_SILENT + " = ? WHERE " + GROUP_ID + " = ?";

    public static void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS makes a repeat call on an existing database harmless.
        db.execSQL(SQL_CREATE_TABLE);
    }

    public static void dropTable(SQLiteDatabase db) {
        if(db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    public static void saveGroup(SQLiteOpenHelper dbHelper, IMGroup imGroup) {
        if(dbHelper == null || imGroup == null) {
            LogUtils.d("dbHelper or IMGroup is null");
            return;
        }

        // The array order must match the column list in SQL_SAVE_GROUP: twelve values for twelve
        // placeholders, so a reordering here stores fields in the wrong columns.
        dbHelper.getWritableDatabase().execSQL(SQL_SAVE_GROUP, new Object[]{imGroup.getGroupID(),
                imGroup.getName(), imGroup.getGroupType(), imGroup.getGroupTypeName(),
                imGroup.getAvatar(), imGroup.getDesc(), imGroup.getMemberCount(),
                imGroup.isSilent(), imGroup.isForbid(), imGroup.isClosure(), imGroup.isMember(),
                imGroup.isJoin()});
    }

    public static void saveGroups(SQLiteOpenHelper dbHelper, List<IMGroup> imGroups) {
        if(dbHelper == null || imGroups == null) {
            LogUtils.d("dbHelper or group list is null");
            return;
        }

        // Each group is written by its own statement, with no transaction in this method. Null
        // entries in the list are logged and skipped by saveGroup.
        for (IMGroup imGroup : imGroups) {
            saveGroup(dbHelper, imGroup);
        }
    }

    @Nullable
    public static IMGroup findGroupByID(SQLiteOpenHelper dbHelper, String imGroupID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return null;
        }

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(SQL_FIND_GROUP_BY_ID, new String[]{imGroupID});
        List<IMGroup> groups = parseGroups(cursor);
        // group_id is unique, so at most one row comes back. If none does, the result is null.
        if(groups == null || groups.size() <= 0) {
            return null;
        }

        return groups.get(0);
    }

    public static List<IMGroup> findAllGroups(SQLiteOpenHelper dbHelper) {
        if(dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return new ArrayList<>();
        }

        // The argument array is empty because this query has no placeholders.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(SQL_FIND_ALL_GROUP, new String[]{});
        return parseGroups(cursor);
    }

    public static List<IMGroup> parseGroups(Cursor cursor) {
        List<IMGroup> imGroups = new ArrayList<>();
        // A null or empty cursor leaves the list empty, so this method never returns null.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String groupID = getColumnString(cursor, GROUP_ID);
                if(TextUtils.isEmpty(groupID)) {
                    // Inside a do-while, continue jumps to the moveToNext condition. A row without
                    // an ID is therefore skipped rather than ending the loop.
                    continue;
                }

                IMGroup imGroup = new IMGroup(groupID);
                imGroup.setGroupType(getColumnInt(cursor, GROUP_TYPE));
                imGroup.setGroupTypeName(getColumnString(cursor, GROUP_TYPE_NAME));
                imGroup.setName(getColumnString(cursor, GROUP_NAME));
                imGroup.setAvatar(getColumnString(cursor, AVATAR));
                imGroup.setDesc(getColumnString(cursor, DESCRIPTION));
                imGroup.setMemberCount(getColumnInt(cursor, MEMBER_COUNT));
                imGroup.setSilent(getColumnBool(cursor, IS_SILENT));
                imGroup.setForbid(getColumnBool(cursor, IS_FORBID));
                imGroup.setClosure(getColumnBool(cursor, IS_CLOSURE));
                imGroup.setMember(getColumnBool(cursor, IS_MEMBER));
                imGroup.setJoin(getColumnBool(cursor, IS_JOIN));
                imGroups.add(imGroup);
            } while (cursor.moveToNext());
        }
        // The cursor is closed here for every caller, so callers must not use it after this
        // returns.
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return imGroups;
    }

    public static void deleteGroup(SQLiteOpenHelper dbHelper, String imGroupID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return;
        }

        // Only the im_group row is deleted. Member pairs live in im_group_member and are removed
        // through IMGroupMemberEntry.
        dbHelper.getWritableDatabase().execSQL(SQL_DELETE_GROUP_BY_ID, new Object[]{imGroupID});
    }

    public static void deleteAllGroups(SQLiteOpenHelper dbHelper) {
        if(dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return;
        }

        // Removes every row but keeps the table.
        dbHelper.getWritableDatabase().execSQL(SQL_DELETE_ALL_GROUP);
    }

    public static void silentGroup(SQLiteOpenHelper dbHelper, String imGroupID, boolean silent) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or imGroupID is null");
            return;
        }

        // The flag goes through parseBoolToInt for the INTEGER column. An unknown group ID matches
        // no row and changes nothing.
        dbHelper.getWritableDatabase().execSQL(SQL_SILENT_GROUP, new Object[]{parseBoolToInt(silent), imGroupID});
    }
}
