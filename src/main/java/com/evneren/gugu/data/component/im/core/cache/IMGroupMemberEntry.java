/*
 * Keeps group membership as (group ID, member ID) pairs in im_group_member and answers membership
 * questions from them. Writes go one row per statement through the helper IMDbCache passes in. The
 * methods that read a cursor here close it before returning. Full member profiles come from
 * matching these pairs against the im_user table through a subquery, with IMUserEntry parsing the
 * rows.
 */
package com.evneren.gugu.data.component.im.core.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IMGroupMemberEntry extends DbEntry {
    public static final String TABLE_NAME = "im_group_member";
    public static final String GROUP_ID = "group_id";
    public static final String MEMBER_ID = "member_id";
    public static final String COUNT = "count_num";
    /**
     * There is no unique constraint on the pair, so adding the same member twice stores two rows.
     * The readers below cope with such duplicates.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY asc AUTOINCREMENT NOT NULL, " +
            GROUP_ID + " TEXT NOT NULL, " +
            MEMBER_ID + " TEXT NOT NULL)";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * The count is aliased to count_num so checkMemberInGroup can read it back by column name.
     */
    private static final String SQL_CHECK_MEMBER_IN_GROUP = "SELECT count(*) AS " + COUNT + " FROM " + TABLE_NAME +
            " WHERE " + GROUP_ID + " = ? AND " + MEMBER_ID + " = ?";
    private static final String SQL_DELETE_GROUP_MEMBER = "DELETE FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ? AND " + MEMBER_ID + " = ?";
    private static final String SQL_DELETE_GROUP_ALL_MEMBERS = "DELETE FROM " + TABLE_NAME + " WHERE " + GROUP_ID +" = ?";
    private static final String SQL_GROUP_ADD_MEMBER = "INSERT INTO " + TABLE_NAME + "(" + GROUP_ID + ", " + MEMBER_ID + ") VALUES(?, ?)";
    private static final String SQL_GET_GROUP_ALL_MEMBER_IDS = "SELECT " + MEMBER_ID + " FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ?";
    /**
     * Hard-codes the im_user table and its user_id column. The single placeholder sits inside the
     * subquery and takes the group ID. Members with no im_user row are left out, and IN returns
     * each user once even if the pair is stored twice.
     */
    private static final String SQL_GET_ALL_MEMBER_IN_GROUP = "SELECT * FROM im_user WHERE user_id" +
            " IN (" + SQL_GET_GROUP_ALL_MEMBER_IDS + ")";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    public static void dropTable(SQLiteDatabase db) {
        if(db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    public static boolean checkMemberInGroup(SQLiteOpenHelper dbHelper, String imGroupID, String userID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID) || TextUtils.isEmpty(userID)) {
            LogUtils.d("dbHelper or groupID is null");
            return false;
        }

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(SQL_CHECK_MEMBER_IN_GROUP, new String[]{imGroupID, userID});
        int count = 0;
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            // count(*) yields exactly one row. Any value above zero means at least one matching
            // pair, duplicates included.
            count = getColumnInt(cursor, COUNT);
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count > 0;
    }

    public static void deleteGroupMember(SQLiteOpenHelper dbHelper, String imGroupID, String userID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID) || TextUtils.isEmpty(userID)) {
            LogUtils.d("dbHelper or groupID or userID is null");
            return;
        }

        // Removes every stored copy of this pair, not just one.
        dbHelper.getWritableDatabase().execSQL(SQL_DELETE_GROUP_MEMBER, new Object[]{imGroupID, userID});
    }

    public static void deleteAllGroupMembers(SQLiteOpenHelper dbHelper, String imGroupID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return;
        }

        dbHelper.getWritableDatabase().execSQL(SQL_DELETE_GROUP_ALL_MEMBERS, new Object[]{imGroupID});
    }

    public static void addGroupMember(SQLiteOpenHelper dbHelper, String imGroupID, String userID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID) || TextUtils.isEmpty(userID)) {
            LogUtils.d("dbHelper or groupID or userID is null");
            return;
        }

        dbHelper.getWritableDatabase().execSQL(SQL_GROUP_ADD_MEMBER, new Object[]{imGroupID, userID});
    }

    public static void addGroupMembers(SQLiteOpenHelper dbHelper, String imGroupID, List<String> userIDs) {
        // An empty or null list does nothing, so updateAllGroupMembers with no members leaves the
        // group with none after its delete.
        if(dbHelper == null || TextUtils.isEmpty(imGroupID) || userIDs == null || userIDs.size() <= 0) {
            LogUtils.d("dbHelper or groupID or userID list is null");
            return;
        }

        // Each ID is inserted by its own statement. Empty IDs are logged and skipped by
        // addGroupMember.
        for (String s : userIDs) {
            addGroupMember(dbHelper, imGroupID, s);
        }
    }

    public static List<String> getGroupAllMemberIDs(SQLiteOpenHelper dbHelper, String imGroupID) {
        List<String> retData = new ArrayList<>();
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return retData;
        }

        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(SQL_GET_GROUP_ALL_MEMBER_IDS, new String[]{imGroupID});
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String memberID = getColumnString(cursor, MEMBER_ID);
                // Drops duplicate pairs while keeping first-seen order. For example, rows "a",
                // "b", "a" give the list "a", "b".
                if(!retData.contains(memberID)) {
                    retData.add(memberID);
                }
            } while (cursor.moveToNext());
        }
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return retData;
    }

    public static List<IMUser> getGroupAllMembers(SQLiteOpenHelper dbHelper, String imGroupID) {
        if(dbHelper == null || TextUtils.isEmpty(imGroupID)) {
            LogUtils.d("dbHelper or groupID is null");
            return new ArrayList<>();
        }

        // Row parsing is left to IMUserEntry.parseUser. A null or empty group ID never reaches the
        // query and yields a new empty list instead.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(SQL_GET_ALL_MEMBER_IN_GROUP, new String[]{imGroupID});
        return IMUserEntry.parseUser(cursor);
    }
}
