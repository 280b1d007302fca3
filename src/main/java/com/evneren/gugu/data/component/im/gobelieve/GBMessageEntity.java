/*
 * Stores and reads the chat messages of one conversation in an SQLite table named after that
 * conversation's ID, so each conversation has its own table. The constructor builds every SQL
 * statement once from that table name, and fixTable has to create the table before the save,
 * update and query methods can use it. Writes use the helper's writable database and reads use its
 * readable one. Every query result goes through parseMessageListFromCursor, which rebuilds
 * GBMessage objects and closes the cursor.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.cache.DbEntry;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * MessageEntity class
 * <p>
 * Use dynamic table name
 * </p>
 */
class GBMessageEntity extends DbEntry {
    private static final String RECEIVER_ID = "receiver";
    private static final String SENDER_ID = "sender";
    private static final String MSG_ID = "msg_id";
    private static final String CONTENT = "content";
    private static final String CONTENT_STATE = "content_state";
    private static final String TIMESTAMP = "timestamp";
    private static final String STATE = "state";

    /**
     * Worked out from the table name and set as the chat type on every message read back, because
     * the stored rows carry no type column.
     */
    private final ContactType contactType;
    private final String TABLE_NAME;

    private final String SQL_CREATE_TABLE;
    private final String SQL_DROP_TABLE;

    private final String SQL_SAVE_OR_UPDATE_MSG;
    private final String SQL_GET_MSG_LOCAL_ID;
    private final String SQL_GET_LIMIT_MSG;
    private final String SQL_GET_MSG;
    private final String SQL_UPDATE_MSG_STATE_BY_MSG_ID;
    private final String SQL_UPDATE_MSG_STATE_BY_ROW_ID;

    /**
     * GBConversationService turns the type and target into the table name, and the String
     * constructor then gets the type back from that name.
     */
    GBMessageEntity(ContactType contactType, long targetId) {
        this(GBConversationService.getConversationID(contactType, targetId));
    }

    GBMessageEntity(@NonNull String tableName) {
        contactType = GBConversationService.getConversationContactType(tableName);
        TABLE_NAME = tableName;
        // The table name is spliced straight into each statement, so one instance only ever reads
        // and writes its own table.
        SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                MSG_ID + " TEXT PRIMARY KEY NOT NULL, " +
                SENDER_ID + " INTEGER NOT NULL, " +
                RECEIVER_ID + " INTEGER NOT NULL, " +
                TIMESTAMP + " INTEGER, " +
                CONTENT + " TEXT, " +
                CONTENT_STATE + " INTEGER DEFAULT 0, " +
                STATE + " INTEGER DEFAULT 0)";
        SQL_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;

        // msg_id is the primary key, so saving an existing msg_id replaces that row instead of
        // adding a second one. The replacing row keeps the old rowid, the message's local id.
        SQL_SAVE_OR_UPDATE_MSG = "INSERT OR REPLACE INTO " + TABLE_NAME +
                "(rowid, " +
                MSG_ID + ", " + SENDER_ID + ", " + RECEIVER_ID + "," +
                TIMESTAMP + ", " + CONTENT +
                ", " + CONTENT_STATE + ", " + STATE +
                ") VALUES((SELECT rowid FROM " + TABLE_NAME + " WHERE " + MSG_ID + " = ?), ?, ?, ?, ?, ?, ?, ?)";

        SQL_GET_MSG_LOCAL_ID = "SELECT rowid FROM " + TABLE_NAME + " WHERE " + MSG_ID + " = ?";
        // The newest rows come first, and the LIMIT value is bound as a string parameter.
        SQL_GET_LIMIT_MSG = "SELECT rowid, * FROM " + TABLE_NAME + " ORDER BY timestamp DESC LIMIT ?";
        // The strict less-than gives the page just before a point in time, e.g. fromTimestamp 1000
        // and pageSize 20 return up to 20 rows with timestamps below 1000, the newest of those.
        SQL_GET_MSG = "SELECT rowid, * FROM " + TABLE_NAME + " WHERE " + TIMESTAMP + " < ? ORDER BY timestamp DESC LIMIT ?";
        SQL_UPDATE_MSG_STATE_BY_MSG_ID = "UPDATE " + TABLE_NAME + " SET " + STATE + " = ? WHERE " + MSG_ID + " = ?";
        SQL_UPDATE_MSG_STATE_BY_ROW_ID = "UPDATE " + TABLE_NAME + " SET " + STATE + " = ? WHERE rowid = ?";
    }

    /**
     * This only creates the table when it is missing, and a null database does nothing.
     */
    void fixTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(SQL_CREATE_TABLE);
        }
    }

    void dropTable(SQLiteDatabase db) {
        if (db != null) {
            db.execSQL(SQL_DROP_TABLE);
        }
    }

    void saveOrUpdateMessage(SQLiteOpenHelper dbHelper, GBMessage message) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // fixMsgId runs before getMessageID is read, so both bound copies of the id see its
            // result.
            message.fixMsgId();
            // The first id feeds the rowid subquery. For a new msg_id it yields NULL, so SQLite
            // gives the row a fresh rowid. A message with no body is stored with content "" and
            // content state -1.
            db.execSQL(SQL_SAVE_OR_UPDATE_MSG, new Object[]{
                    message.getMessageID(),
                    message.getMessageID(),
                    message.getSender(),
                    message.getReceiver(),
                    message.getTimestamp(),
                    message.getBody() != null ? message.getBody().getRaw() : "",
                    message.getBody() != null ? message.getBody().getState() : -1,
                    message.getState()
            });
            // The rowid is only looked up again when the message has no positive local id yet,
            // which costs a second query after the write.
            if (message.getLocalId() <= 0) {
                message.setLocalId(getLocalIdByMsgId(dbHelper, message.getMessageID()));
            }
        }
    }

    /**
     * No row changes if msgId is unknown, and a null helper skips the update.
     */
    void updateMessageStateByMsgId(SQLiteOpenHelper dbHelper, String msgId, int newState) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(SQL_UPDATE_MSG_STATE_BY_MSG_ID, new Object[]{ newState, msgId });
        }
    }

    /**
     * The local id is the rowid that saveOrUpdateMessage keeps stable and
     * parseMessageListFromCursor reads back.
     */
    void updateMessageStateByLocalId(SQLiteOpenHelper dbHelper, int localId, int newState) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL(SQL_UPDATE_MSG_STATE_BY_ROW_ID, new Object[]{ newState, localId });
        }
    }

    int getLocalIdByMsgId(SQLiteOpenHelper dbHelper, String msgId) {
        return getColumnInt(dbHelper, SQL_GET_MSG_LOCAL_ID, new String[]{ msgId }, "rowid");
    }

    /**
     * This returns null when the table holds no messages.
     */
    GBMessage getLastMessage(SQLiteOpenHelper dbHelper) {
        List<GBMessage> list = getLimitMessages(dbHelper, 1);
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    List<GBMessage> getLimitMessages(SQLiteOpenHelper dbHelper, int limit) {
        // A limit of zero or below returns an empty list without running a query.
        if (dbHelper != null && limit > 0) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL_GET_LIMIT_MSG, new String[]{ String.valueOf(limit) });
            return parseMessageListFromCursor(cursor);
        }
        return new ArrayList<>();
    }

    List<GBMessage> getMessages(SQLiteOpenHelper dbHelper, int fromTimestamp, int pageSize) {
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(SQL_GET_MSG, new String[]{ String.valueOf(fromTimestamp), String.valueOf(pageSize) });
            return parseMessageListFromCursor(cursor);
        }
        return new ArrayList<>();
    }

    private List<GBMessage> parseMessageListFromCursor(Cursor cursor) {
        List<GBMessage> list = new ArrayList<>();
        // An empty cursor skips the loop. The moveToFirst call is needed because the do-while
        // reads the row before it advances.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do  {
                GBMessage message = new GBMessage();
                message.setMessageID(getColumnString(cursor, MSG_ID));
                message.setLocalId(getColumnInt(cursor, "rowid"));
                message.setSender(getColumnLong(cursor, SENDER_ID));
                message.setReceiver(getColumnLong(cursor, RECEIVER_ID));
                message.setChatType(contactType);
                message.setTimestamp(getColumnInt(cursor, TIMESTAMP));
                message.setState(getColumnInt(cursor, STATE));

                // The content state is only applied when parseBodyData produced a body, since it
                // belongs to that body.
                message.parseBodyData(getColumnString(cursor, CONTENT));
                if (message.getBody() != null) {
                    message.getBody().setState(getColumnInt(cursor, CONTENT_STATE));
                }

                // rows come newest first; prepend to keep the list in ascending time order
                list.add(0, message);

            } while (cursor.moveToNext());
        }

        // The cursor is closed on every path, including an empty result.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }
}
