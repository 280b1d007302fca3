/*
 * Extends the shared IM database cache for the YW platform. Every database name gets the "yw_"
 * prefix, and an extra table maps each group ID to its YW tribe ID, looked up in either direction.
 * saveOrUpdateGroupRef writes each group row and its mapping under one transaction, and the
 * lookups go through the same table. The conversation and unread-count overrides hold no data:
 * reads give new empty lists, null or zero, and writes do nothing.
 */
package com.evneren.gugu.data.component.im.yw;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.core.cache.DbEntry;
import com.evneren.gugu.data.component.im.core.cache.IMDbCache;
import com.evneren.gugu.data.component.im.core.cache.IMGroupEntry;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.lib.core.common.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the YW platform in a per-user database prefixed with "yw_". Besides users, groups and
 * members it keeps which YW tribe belongs to which group. Conversations and their unread counts are
 * kept by the YW SDK itself, so the conversation part stores nothing here.
 */
public class YWIMCache extends IMDbCache {

    public YWIMCache(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreateTable(SQLiteDatabase db) {
        // The base tables are created first, and the mapping table is added in the same creation
        // pass.
        super.onCreateTable(db);
        GroupRefEntry.createTable(db);
    }

    @Override
    protected void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The mapping rows are dropped before the base upgrade runs, so they are discarded rather
        // than migrated; a call where oldVersion is not below newVersion does nothing here.
        if (oldVersion < newVersion) {
            GroupRefEntry.dropTable(db);
            super.onUpgradeDb(db, oldVersion, newVersion);
        }
    }

    @Override
    protected String prefixDbName(String targetDbName) {
        // For example, a target name of "chat.db" becomes "yw_chat.db".
        return "yw_" + targetDbName;
    }

    /**
     * Saves the groups and their tribe IDs in one transaction; on failure nothing is kept and the
     * list comes back empty.
     */
    List<IMGroup> saveOrUpdateGroupRef(@NonNull List<GroupRef> groupRefs) {
        List<IMGroup> imGroups = new ArrayList<>();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The group rows and their mapping rows are written inside this transaction, and the
            // transaction is committed only if the whole loop finishes.
            db.beginTransaction();
            try {
                for (GroupRef ref : groupRefs) {
                    // parseIMGroup turns each ref into the IMGroup that is stored and returned,
                    // and its group ID becomes the key of the mapping row.
                    IMGroup group = ref.parseIMGroup();
                    imGroups.add(group);
                    saveOrUpdateIMGroup(group);
                    GroupRefEntry.saveGroupRef(dbHelper, group.getGroupID(), ref.getImId());
                }
                // Without this mark, endTransaction rolls back every write made in the loop.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
                // Clearing keeps the result in line with the rolled-back database: an empty list
                // means nothing was saved. An empty input list also gives an empty result.
                imGroups.clear();
            } finally {
                db.endTransaction();
            }
        } else {
            // Without a helper nothing is written and the empty list is returned.
            LogUtils.e("dbHelper is null");
        }
        return imGroups;
    }

    String getYwGroupID(@NonNull String groupID) {
        return GroupRefEntry.getYwGroupID(dbHelper, groupID);
    }

    String getGroupID(@NonNull String ywGroupID) {
        return GroupRefEntry.getGroupID(dbHelper, ywGroupID);
    }

    IMGroup getIMGroupByYwGroupID(@NonNull String ywGroupID) {
        String groupID = getGroupID(ywGroupID);
        // A tribe ID with no mapping gives null without reading the group table.
        return groupID != null ? getIMGroup(groupID) : null;
    }

    @Override
    public List<? extends IMConversation> getAllConversations() {
        // Each call returns a new empty list, so callers of the shared cache API see no YW
        // conversations here.
        return new ArrayList<>();
    }

    @Override
    public List<? extends IMConversation> getRecentConversations(int limit) {
        return new ArrayList<>();
    }

    @Override
    public List<? extends IMConversation> getRecentConversations(ContactType contactType, int limit) {
        return new ArrayList<>();
    }

    /**
     * Conversation writes and read marks are not kept by this cache.
     */
    @Override
    public void saveOrUpdateConversation(IMConversation imConversation) {
    }

    @Override
    public void saveOrUpdateConversations(List<IMConversation> conversations) {
    }

    @Override
    public void removeConversation(String conversationID) {
    }

    @Override
    public void markMsgAsReadWithContact(ContactType contactType, String contactID) {
    }

    @Override
    public void makeAllMsgAsRead() {
    }

    @Override
    public IMConversation getConversationByContact(ContactType contactType, String contactID) {
        // No conversation is ever found here, so callers must handle null.
        return null;
    }

    @Override
    public int getAllUnreadMsgCount() {
        // Unread counts always come back as zero from this cache.
        return 0;
    }

    @Override
    public int getUnreadMsgCountByContact(ContactType contactType, String contactID) {
        return 0;
    }

    /**
     * Table linking a group ID to the ID of its YW tribe.
     */
    private static final class GroupRefEntry extends DbEntry {
        private static final String TABLE_NAME = "yw_group_ref";
        private static final String GROUP_ID = "group_id";
        private static final String YW_GROUP_ID = "yw_group_id";

        static void createTable(SQLiteDatabase db) {
            // group_id is the primary key and yw_group_id is unique, so each group maps to at most
            // one tribe and each tribe to at most one group.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + GROUP_ID + " TEXT PRIMARY KEY, "
                    + YW_GROUP_ID + " TEXT UNIQUE)");
        }

        static void dropTable(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        }

        static void saveGroupRef(SQLiteOpenHelper dbHelper, String groupID, String ywGroupID) {
            ContentValues values = new ContentValues();
            values.put(GROUP_ID, groupID);
            values.put(YW_GROUP_ID, ywGroupID);
            // CONFLICT_REPLACE deletes any row that clashes on either column before inserting, so
            // remapping a group, or giving a tribe ID to another group, leaves only the newest
            // pair.
            dbHelper.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        static String getYwGroupID(SQLiteOpenHelper dbHelper, String groupID) {
            // getColumnString comes from DbEntry; the group ID is bound as a query argument rather
            // than joined into the SQL.
            return getColumnString(dbHelper, "SELECT " + YW_GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + GROUP_ID + " = ?",
                    new String[]{groupID}, YW_GROUP_ID);
        }

        static String getGroupID(SQLiteOpenHelper dbHelper, String ywGroupID) {
            return getColumnString(dbHelper, "SELECT " + GROUP_ID + " FROM " + TABLE_NAME + " WHERE " + YW_GROUP_ID + " = ?",
                    new String[]{ywGroupID}, GROUP_ID);
        }
    }
}
