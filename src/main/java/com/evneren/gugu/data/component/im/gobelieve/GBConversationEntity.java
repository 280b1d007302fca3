/*
 * Every static method takes a SQLiteOpenHelper. An app contact ID is first turned into a
 * conversation ID: users go through GBContactService, groups through GBGroupRefEntry, and other
 * types are parsed as a number. Writes use INSERT OR REPLACE keyed on the unique conversation_id,
 * and all reads go through one query helper that maps each cursor row to a GBConversation. When
 * the helper or ID is missing, most methods log and return 0, null, an empty list or nothing.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.core.cache.DbEntry;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话表: one row per GB conversation id, holding the GB ids of both sides, the sub type, the
 * unread count and the last update time.
 */
class GBConversationEntity extends DbEntry {

    public static final String TABLE_NAME = "gb_conversation";

    /**
     * Declared UNIQUE in the table, so it is the key that INSERT OR REPLACE, the single-row reads
     * and the delete all match on.
     */
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_TYPE = "conversation_type";
    public static final String SENDER_ID = "sender_id";
    public static final String CONTACT_ID = "contact_id";
    public static final String SUB_TYPE = "sub_type";
    public static final String UNREAD_COUNT = "unread_count";
    public static final String LAST_UPDATE_TIME = "last_update_time";

    // language=SQLITE
    private static final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
            "_id INTEGER PRIMARY KEY asc AUTOINCREMENT NOT NULL, " +
            CONVERSATION_ID + " TEXT NOT NULL UNIQUE, " +
            CONVERSATION_TYPE + " INTEGER, " +
            SENDER_ID + " INTEGER, " +
            CONTACT_ID + " INTEGER, " +
            SUB_TYPE + " INTEGER, " +
            UNREAD_COUNT + " INTEGER DEFAULT 0, " +
            LAST_UPDATE_TIME + " INTEGER DEFAULT 0" + ")";
    // language=SQLITE
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
    // language=SQLITE
    private static final String SQL_SAVE_OR_UPDATE = "INSERT OR REPLACE INTO " + TABLE_NAME + "(" +
            CONVERSATION_ID + ", " + CONVERSATION_TYPE + ", " + SENDER_ID + ", " + CONTACT_ID + ", " +
            SUB_TYPE + ", " + UNREAD_COUNT + ", " + LAST_UPDATE_TIME + ") VALUES(?, ?, ?, ?, ?, ?, ?)";
    // language=SQLITE
    private static final String SQL_GET_ALL_UNREAD = "SELECT SUM(" + UNREAD_COUNT + ") AS total FROM " + TABLE_NAME;
    // language=SQLITE
    private static final String SQL_GET_UNREAD = "SELECT " + UNREAD_COUNT + " FROM " + TABLE_NAME + " WHERE " + CONVERSATION_ID + " = ?";
    // language=SQLITE
    private static final String SQL_READ_ALL = "UPDATE " + TABLE_NAME + " SET " + UNREAD_COUNT + " = 0";
    // language=SQLITE
    private static final String SQL_READ = SQL_READ_ALL + " WHERE " + CONVERSATION_ID + " = ?";
    // language=SQLITE
    private static final String SQL_GET = "SELECT * FROM " + TABLE_NAME + " WHERE " + CONVERSATION_ID + " = ?";
    // language=SQLITE
    private static final String SQL_GET_ALL = "SELECT * FROM " + TABLE_NAME + " ORDER BY " + LAST_UPDATE_TIME + " DESC";
    // language=SQLITE
    private static final String SQL_GET_LIMIT = SQL_GET_ALL + " LIMIT ?";
    // language=SQLITE
    private static final String SQL_GET_LIMIT_BY_TYPE = "SELECT * FROM " + TABLE_NAME + " WHERE " + CONVERSATION_TYPE + " = ?" +
            " ORDER BY " + LAST_UPDATE_TIME + " DESC LIMIT ?";
    // language=SQLITE
    private static final String SQL_DELETE = "DELETE FROM " + TABLE_NAME + " WHERE " + CONVERSATION_ID + " = ?";
    // language=SQLITE
    private static final String SQL_UPDATE_TIME = "UPDATE " + TABLE_NAME + " SET " + LAST_UPDATE_TIME + " = ? WHERE " + CONVERSATION_ID + " = ?";

    /**
     * IF NOT EXISTS lets this run again without error; an existing table and its rows stay as they
     * are.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE);
    }

    static void dropTable(SQLiteDatabase db) {
        // Unlike createTable, this skips a null database instead of failing.
        if (db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    /**
     * The conversation id of an app contact: a user id maps straight to its GB id, a group id goes
     * through gb_group_ref, a room id is already the GB id.
     */
    private static String getConversationIdByContact(SQLiteOpenHelper dbHelper, ContactType contactType, String contactId) {
        long gbId;
        if (contactType == ContactType.USER) {
            gbId = GBContactService.getGBUserId(contactId);
        } else if (contactType == ContactType.GROUP) {
            gbId = GBGroupRefEntry.getGBGroupId(dbHelper, contactId);
        } else {
            // Every type other than USER and GROUP, UNKNOWN included, is taken as a GB ID already.
            gbId = TypeParseUtil.parseLong(contactId);
        }
        return GBConversationService.getConversationID(contactType, gbId);
    }

    static int getAllUnreadMsgCount(SQLiteOpenHelper dbHelper) {
        if (dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return 0;
        }
        // SUM adds up the unread counts of all rows in one query; the result is read through the
        // alias total.
        return getColumnInt(dbHelper, SQL_GET_ALL_UNREAD, null, "total");
    }

    static int getUnreadMsgCountByContact(SQLiteOpenHelper dbHelper, ContactType contactType, String contactId) {
        // An empty contact ID returns 0 before any ID mapping or query runs.
        if (dbHelper == null || TextUtils.isEmpty(contactId)) {
            LogUtils.d("dbHelper or contactId is null");
            return 0;
        }
        // The table holds GB conversation IDs, not app IDs, so the contact is mapped to its
        // conversation ID first.
        return getColumnInt(dbHelper, SQL_GET_UNREAD,
                new String[]{getConversationIdByContact(dbHelper, contactType, contactId)}, UNREAD_COUNT);
    }

    static void makeAllMsgAsRead(SQLiteOpenHelper dbHelper) {
        if (dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return;
        }
        // Resets the unread count of every row to 0 in one statement; the other columns are
        // untouched.
        dbHelper.getWritableDatabase().execSQL(SQL_READ_ALL);
    }

    static void maskMsgAsReadWithContact(SQLiteOpenHelper dbHelper, ContactType contactType, String contactId) {
        if (dbHelper == null || TextUtils.isEmpty(contactId)) {
            LogUtils.d("dbHelper or contactId is null");
            return;
        }
        // The same reset, limited by the WHERE clause to the one row of this contact's
        // conversation.
        dbHelper.getWritableDatabase().execSQL(SQL_READ,
                new Object[]{getConversationIdByContact(dbHelper, contactType, contactId)});
    }

    static IMConversation getConversationByContact(SQLiteOpenHelper dbHelper, ContactType contactType, String contactId) {
        if (dbHelper == null || TextUtils.isEmpty(contactId)) {
            LogUtils.d("dbHelper or contactId is null");
            return null;
        }
        // Maps the contact to its conversation ID and reuses the lookup below, so both paths build
        // the object the same way.
        return getConversationByConversationId(dbHelper, getConversationIdByContact(dbHelper, contactType, contactId));
    }

    static GBConversation getConversationByConversationId(SQLiteOpenHelper dbHelper, String conversationId) {
        if (dbHelper == null || TextUtils.isEmpty(conversationId)) {
            LogUtils.d("dbHelper or conversationId is null");
            return null;
        }
        List<GBConversation> list = query(dbHelper, SQL_GET, new String[]{conversationId});
        // conversation_id is UNIQUE, so the list holds at most one entry; no matching row gives
        // null.
        return list.isEmpty() ? null : list.get(0);
    }

    static List<GBConversation> getLimitConversations(SQLiteOpenHelper dbHelper, int limit) {
        // Rows come newest first, at most limit of them; the limit is bound as a string because
        // rawQuery takes String arguments.
        return query(dbHelper, SQL_GET_LIMIT, new String[]{String.valueOf(limit)});
    }

    static List<GBConversation> getLimitConversationsByType(SQLiteOpenHelper dbHelper, ContactType contactType, int limit) {
        // Filters on ContactType.getValue, the same number saveOrUpdateConversation writes into
        // conversation_type, so stored and queried values match.
        return query(dbHelper, SQL_GET_LIMIT_BY_TYPE,
                new String[]{String.valueOf(contactType.getValue()), String.valueOf(limit)});
    }

    static List<GBConversation> getAllConversations(SQLiteOpenHelper dbHelper) {
        // No arguments are bound: every row is read, newest first, so the cost grows with the
        // table.
        return query(dbHelper, SQL_GET_ALL, null);
    }

    /**
     * Only GB conversations carry the GB ids this table keeps; any other kind is skipped.
     */
    static void saveOrUpdateConversation(SQLiteOpenHelper dbHelper, IMConversation conversation) {
        // Only a GBConversation has the GB sender and contact IDs written below; any other kind is
        // skipped with a log line.
        if (dbHelper == null || !(conversation instanceof GBConversation)) {
            LogUtils.d("dbHelper is null or not a GB conversation");
            return;
        }
        GBConversation c = (GBConversation) conversation;
        // The values must stay in the column order of SQL_SAVE_OR_UPDATE. When the conversation_id
        // already exists, SQLite's REPLACE deletes the old row and inserts a new one, so every
        // column is overwritten and _id changes.
        dbHelper.getWritableDatabase().execSQL(SQL_SAVE_OR_UPDATE, new Object[]{
                c.getConversationID(),
                c.getConversationType().getValue(),
                c.getGBSenderId(),
                c.getGBContactId(),
                c.getSubType(),
                c.getUnreadMsgCount(),
                c.getLastUpdateTime()
        });
    }

    /**
     * A null list logs and returns; inside a list, non-GB entries are skipped one at a time.
     */
    static void saveOrUpdateConversations(SQLiteOpenHelper dbHelper, List<IMConversation> conversations) {
        if (dbHelper == null || conversations == null) {
            LogUtils.d("dbHelper or conversations is null");
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // One transaction covers the batch. SQLiteOpenHelper gives the nested getWritableDatabase
        // calls this same database, so all rows commit together, or none do if one write throws.
        db.beginTransaction();
        try {
            for (IMConversation conversation : conversations) {
                saveOrUpdateConversation(dbHelper, conversation);
            }
            // Reached only when the loop finishes; otherwise endTransaction rolls the whole batch
            // back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    static void deleteConversation(SQLiteOpenHelper dbHelper, String conversationId) {
        if (dbHelper == null || TextUtils.isEmpty(conversationId)) {
            LogUtils.d("dbHelper or conversationId is null");
            return;
        }
        // Deleting an ID that has no row changes nothing and raises no error.
        dbHelper.getWritableDatabase().execSQL(SQL_DELETE, new Object[]{conversationId});
    }

    static void updateConversationLastUpdateTime(SQLiteOpenHelper dbHelper, String conversationId, int timestamp) {
        if (dbHelper == null || TextUtils.isEmpty(conversationId)) {
            LogUtils.d("dbHelper or conversationId is null");
            return;
        }
        // The timestamp is stored as given, with no unit conversion, and only into an existing
        // row; an unknown ID updates nothing.
        dbHelper.getWritableDatabase().execSQL(SQL_UPDATE_TIME, new Object[]{timestamp, conversationId});
    }

    private static List<GBConversation> query(SQLiteOpenHelper dbHelper, String sql, String[] args) {
        // Starts empty and is returned even without a helper, so callers never get null and can
        // call isEmpty directly.
        List<GBConversation> list = new ArrayList<>();
        if (dbHelper == null) {
            LogUtils.d("dbHelper is null");
            return list;
        }
        // rawQuery binds args to the ? placeholders in order; null args suits queries without
        // placeholders, such as SQL_GET_ALL.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // The constructor takes four columns; sub type, unread count and time follow
                // through setters, and ContactType.ofValue turns the stored number back into a
                // type.
                GBConversation conversation = new GBConversation(
                        getColumnString(cursor, CONVERSATION_ID),
                        ContactType.ofValue(getColumnInt(cursor, CONVERSATION_TYPE)),
                        getColumnLong(cursor, SENDER_ID),
                        getColumnLong(cursor, CONTACT_ID));
                conversation.setSubType(getColumnInt(cursor, SUB_TYPE));
                conversation.setUnreadMsgCount(getColumnInt(cursor, UNREAD_COUNT));
                conversation.setLastUpdateTime(getColumnLong(cursor, LAST_UPDATE_TIME));
                list.add(conversation);
            }
        } finally {
            // The finally block closes the cursor even when a column read throws.
            cursor.close();
        }
        return list;
    }
}
