/*
 * Caches IM user profiles in a local SQLite table keyed by a unique user ID. Static helpers create
 * or drop the table, upsert users, read one user or all friends, and flip single flag columns.
 * Writes use the helper's writable database, while reads hand their cursor to parseUser, which
 * builds an IMUser per row and closes the cursor. Booleans go to integer columns through
 * parseBoolToInt and come back through getColumnBool. The three level fields are flattened into
 * separate columns on save and regrouped into a UserLevel on read.
 */
package com.evneren.gugu.data.component.im.core.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.model.user.UserLevel;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * IM用户表
 */

class IMUserEntry extends DbEntry {
    // Table
    public static final String TABLE_NAME = "im_user";
    // Columns
    public static final String USER_ID = "user_id"; // 用户ID
    public static final String NICKNAME = "nickname"; // 昵称
    public static final String AVATAR = "avatar"; // 头像地址
    public static final String SEX = "sex"; // 性别
    public static final String IS_VIP = "is_vip"; // 是否VIP：0-否，1-是
    public static final String TOTAL_LEVEL = "total_level"; // 总等级
    public static final String PHASE = "phase"; // 阶段
    public static final String TAG = "tag"; // 标签
    public static final String EXP = "exp"; // 经验
    public static final String IS_FRIEND = "is_friend"; // 是否是我的好友
    public static final String IS_TA_FRIEND = "is_ta_friend"; // 是否是TA的好友
    public static final String IS_SILENT = "is_silent"; // 消息免打扰：0-否，1-是
    public static final String IS_BLOCK = "is_block"; // 是否拉黑TA：0-否，1-是
    public static final String IS_TA_BLOCK = "is_ta_block"; // 是否被TA拉黑：0-否，1-是
    public static final String IS_FORBID = "is_forbid"; // 是否被禁言：0-否，1-是
    public static final String IDENTITY_LEVEL = "identity_level"; // IM身份等级
    public static final String IDENTITY_DESC = "identity_desc"; // IM身份描述

    /**
     * user_id is UNIQUE, which lets INSERT OR REPLACE in the save statement act as an upsert:
     * saving the same ID again replaces the old row instead of adding a second one. The nickname
     * default only applies when an insert leaves the column out, and the save statement always
     * names it, so a null nickname is stored as NULL.
     */
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            "_id INTEGER PRIMARY KEY asc AUTOINCREMENT NOT NULL, " +
            USER_ID + " TEXT NOT NULL UNIQUE, " +
            NICKNAME + " TEXT DEFAULT \"路人甲\", " +
            AVATAR + " TEXT, " +
            SEX + " INTEGER, " +
            IS_VIP + " INTEGER, " +
            TOTAL_LEVEL + " INTEGER, " +
            PHASE + " INTEGER, " +
            TAG + " INTEGER, " +
            EXP + " INTEGER, " +
            IS_FRIEND + " INTEGER, " +
            IS_TA_FRIEND + " INTEGER, " +
            IS_SILENT + " INTEGER, " +
            IS_BLOCK + " INTEGER, " +
            IS_TA_BLOCK + " INTEGER, " +
            IS_FORBID + " INTEGER, " +
            IDENTITY_LEVEL + " INTEGER, " +
            IDENTITY_DESC + " TEXT" + ")";
    /**
     * Removes the whole table with its data; createTable must run again before any other helper
     * here can be used.
     */
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * The column list and its 17 placeholders must stay in the same order as the argument array
     * built in saveOrUpdateUser. Adding a column means changing the create statement, this list,
     * the placeholders and that array together. REPLACE deletes the conflicting row before
     * inserting, so every column is rewritten on each save, not only the changed ones.
     */
    private static final String SQL_SAVE_OR_UPDATE_USER = "INSERT OR REPLACE INTO " + TABLE_NAME +
            "(" + USER_ID + ", " + NICKNAME + ", " + AVATAR + ", " + SEX + ", " + IS_VIP + ", " + TOTAL_LEVEL + ", " + PHASE + ", " + TAG + ", " +
            EXP + ", " + IS_FRIEND + ", " + IS_TA_FRIEND + ", " + IS_SILENT + ", " + IS_BLOCK + ", " + IS_TA_BLOCK + ", " +
            IS_FORBID + ", " + IDENTITY_LEVEL + ", " + IDENTITY_DESC + ")" +
            " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SQL_GET_USER = "SELECT * FROM " + TABLE_NAME + " WHERE " + USER_ID + " = ?";
    /**
     * Any positive is_friend counts as a friend. deleteFriend sets the flag to 0 and keeps the
     * row, so a former friend stays readable through getUser but drops out of this query.
     */
    private static final String SQL_GET_ALL_FRIENDS = "SELECT * FROM " + TABLE_NAME + " WHERE " + IS_FRIEND + " > 0";
    private static final String SQL_DELETE_USER = "DELETE FROM " + TABLE_NAME + " WHERE " + USER_ID + " = ?";
    private static final String SQL_DELETE_ALL_USER = "DELETE FROM " + TABLE_NAME; // 清除所有用户信息
    /**
     * These three updates change one column each. They match no row and insert nothing when the
     * user is not cached yet.
     */
    private static final String SQL_DELETE_FRIEND = "UPDATE " + TABLE_NAME + " SET " + IS_FRIEND + " = ? WHERE " + USER_ID + " = ?";
    private static final String SQL_BLOCK_USER = "UPDATE " + TABLE_NAME + " SET " + IS_BLOCK + " = ? WHERE " + USER_ID + " = ?";
    private static final String SQL_SILENT_USER = "UPDATE " + TABLE_NAME + " SET " + IS_SILENT + " = ? WHERE " + USER_ID + " = ?";

    /**
     * IF NOT EXISTS makes repeated calls harmless on an existing table.
     */
    public static void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    public static void dropTable(SQLiteDatabase db) {
        // A null database is skipped without logging, unlike the helper-based methods below.
        if (db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    /**
     * 保存或更新用户
     *
     * @param dbHelper 数据库接口
     * @param user     用户
     */
    public static void saveOrUpdateUser(SQLiteOpenHelper dbHelper, IMUser user) {
        if (dbHelper != null && user != null) {
            // Arguments are positional and must match the column order of the save statement. When
            // UserLevel is null, 0 is stored for total level, phase and exp. Such a user therefore
            // reads back with a UserLevel of all zeros, not a null one.
            dbHelper.getWritableDatabase()
                    .execSQL(SQL_SAVE_OR_UPDATE_USER, new Object[]{
                            user.getUserID(), user.getNickname(), user.getAvatar(), user.getSex(), parseBoolToInt(user.isVip()),
                            user.getUserLevel() != null ? user.getUserLevel().getTotal_level() : 0,
                            user.getUserLevel() != null ? user.getUserLevel().getPhase() : 0, user.getTag(),
                            user.getUserLevel() != null ? user.getUserLevel().getExp() : 0,
                            parseBoolToInt(user.isFriend()), parseBoolToInt(user.isTaFriend()),
                            parseBoolToInt(user.isSilent()), parseBoolToInt(user.isBlock()), parseBoolToInt(user.isTaBlock()), parseBoolToInt(user.isForbid()),
                            user.getIdentityLevel(), user.getIdentityDesc()
                    });
        } else {
            LogUtils.d("dbHelper or user is null");
        }
    }

    /**
     * 保存或更新用户列表
     *
     * @param dbHelper 数据库接口
     * @param users    用户
     */
    public static void saveOrUpdateUsers(SQLiteOpenHelper dbHelper, List<IMUser> users) {
        if (dbHelper != null && users != null) {
            // Each user is its own INSERT OR REPLACE with no enclosing transaction, so users saved
            // before a failing one stay saved. Null entries are logged and skipped inside
            // saveOrUpdateUser.
            for (IMUser user : users) {
                saveOrUpdateUser(dbHelper, user);
            }
        } else {
            LogUtils.d("dbHelper or user list is null");
        }
    }

    /**
     * 获取用户信息
     *
     * @param dbHelper 数据库接口
     * @param userID   用户ID
     * @return 用户
     */
    public static IMUser getUser(SQLiteOpenHelper dbHelper, String userID) {
        if (dbHelper != null && !TextUtils.isEmpty(userID)) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Because user_id is unique, this matches at most one row; parseUser closes the
            // cursor, so it is not closed here.
            Cursor cursor = db.rawQuery(SQL_GET_USER, new String[]{userID});
            List<IMUser> users = parseUser(cursor);
            // Null is also returned when no row matches or when the stored user_id is empty, since
            // parseUser skips such rows.
            if (users != null && users.size() > 0) {
                return users.get(0);
            }
        } else {
            LogUtils.d("dbHelper or userID is null");
        }
        return null;
    }

    /**
     * 获得所有好友
     *
     * @param dbHelper 数据库接口
     * @return 所有好友
     */
    public static List<IMUser> getAllFriends(SQLiteOpenHelper dbHelper) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The result is whatever parseUser builds, an empty list when no row has a positive
            // is_friend.
            Cursor cursor = db.rawQuery(SQL_GET_ALL_FRIENDS, new String[]{});
            return parseUser(cursor);
        } else {
            LogUtils.d("dbHelper is null");
        }
        return new ArrayList<>();
    }

    /**
     * 解析用户信息记录，用完自动关闭
     *
     * @param cursor 查询用户信息记录
     * @return 用户列表
     */
    public static List<IMUser> parseUser(Cursor cursor) {
        List<IMUser> users = new ArrayList<>();
        // The count check guards the do-while, which reads the current row before it tests
        // moveToNext. Without it, an empty cursor would be read with no row under it.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String userID = getColumnString(cursor, USER_ID);
                // Rows without a user ID are skipped, so the list can be shorter than the cursor.
                if (!TextUtils.isEmpty(userID)) {
                    IMUser user = new IMUser(userID);
                    user.setNickname(getColumnString(cursor, NICKNAME)); // 昵称
                    user.setAvatar(getColumnString(cursor, AVATAR)); // 头像地址
                    user.setSex(getColumnInt(cursor, SEX)); // 性别
                    user.setVip(getColumnBool(cursor, IS_VIP));
                    // A new UserLevel is attached to every user, so a cached user never has a null
                    // level.
                    UserLevel userLevel = new UserLevel();
                    userLevel.setTotal_level(getColumnInt(cursor, TOTAL_LEVEL)); // 总等级
                    userLevel.setPhase(getColumnInt(cursor, PHASE)); // 阶段
                    userLevel.setExp(getColumnInt(cursor, EXP)); // 经验
                    user.setUserLevel(userLevel);
                    user.setTag(getColumnInt(cursor, TAG)); // 标签
                    user.setFriend(getColumnBool(cursor, IS_FRIEND)); // 是否是我的好友
                    user.setTaFriend(getColumnBool(cursor, IS_TA_FRIEND)); // 是否是TA的好友
                    user.setSilent(getColumnBool(cursor, IS_SILENT));
                    user.setBlock(getColumnBool(cursor, IS_BLOCK)); // 是否拉黑TA：0-否，1-是
                    user.setTaBlock(getColumnBool(cursor, IS_TA_BLOCK)); // 是否被TA拉黑：0-否，1-是
                    user.setForbid(getColumnBool(cursor, IS_FORBID)); // 是否被禁言：0-否，1-是
                    user.setIdentityLevel(getColumnInt(cursor, IDENTITY_LEVEL)); // IM身份等级
                    user.setIdentityDesc(getColumnString(cursor, IDENTITY_DESC)); // IM身份描述
                    users.add(user);
                }
            } while (cursor.moveToNext());
        }
        // The cursor is closed on every path, including empty and skipped rows; callers must not
        // touch it after this call.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return users;
    }

    /**
     * 删除用户
     *
     * @param dbHelper 数据库接口
     * @param userID   用户ID
     */
    public static void deleteUser(SQLiteOpenHelper dbHelper, @NonNull String userID) {
        if (dbHelper != null && !TextUtils.isEmpty(userID)) {
            // Removes the whole row, unlike deleteFriend, which keeps it and only clears the
            // friend flag.
            dbHelper.getWritableDatabase().execSQL(SQL_DELETE_USER, new Object[]{userID});
        } else {
            LogUtils.d("dbHelper or userID is null");
        }
    }

    /**
     * 删除所有的用户信息
     *
     * @param dbHelper 数据库接口
     */
    public static void deleteAllUser(SQLiteOpenHelper dbHelper) {
        if (dbHelper != null) {
            // Clears every cached user, friends and non-friends alike.
            dbHelper.getWritableDatabase().execSQL(SQL_DELETE_ALL_USER);
        } else {
            LogUtils.d("dbHelper is null");
        }
    }

    /**
     * 删除好友
     *
     * @param dbHelper 数据库接口
     * @param userID   用户ID
     */
    public static void deleteFriend(SQLiteOpenHelper dbHelper, @NonNull String userID) {
        if (dbHelper != null && !TextUtils.isEmpty(userID)) {
            // Writes 0 into is_friend, which is the value the friends query excludes.
            dbHelper.getWritableDatabase().execSQL(SQL_DELETE_FRIEND, new Object[]{0, userID});
        } else {
            LogUtils.d("dbHelper or userID is null");
        }
    }

    /**
     * 屏蔽用户
     *
     * @param dbHelper    数据库接口
     * @param userID      用户ID
     * @param shouldBlock 屏蔽用户
     */
    public static void blockUser(SQLiteOpenHelper dbHelper, @NonNull String userID, boolean shouldBlock) {
        if (dbHelper != null && !TextUtils.isEmpty(userID)) {
            // shouldBlock is converted with parseBoolToInt, the same conversion the save path uses
            // for this column.
            dbHelper.getWritableDatabase().execSQL(SQL_BLOCK_USER, new Object[]{parseBoolToInt(shouldBlock), userID});
        } else {
            LogUtils.d("dbHelper or userID is null");
        }
    }

    /**
     * 静音用户
     *
     * @param dbHelper  数据库接口
     * @param userID    用户ID
     * @param shouldSet 是否静音
     */
    public static void silentUser(SQLiteOpenHelper dbHelper, @NonNull String userID, boolean shouldSet) {
        if (dbHelper != null && !TextUtils.isEmpty(userID)) {
            // Only is_silent changes; a user not yet cached is left absent.
            dbHelper.getWritableDatabase().execSQL(SQL_SILENT_USER, new Object[]{parseBoolToInt(shouldSet), userID});
        } else {
            LogUtils.d("dbHelper or usrID is null");
        }
    }
}
