/*
 * Stores GoBelieve-side IM data in the per-user SQLite database managed by IMDbCache, and adds a
 * group-reference table and a conversation table when the database is created. Conversation and
 * unread-count calls pass straight through to static GBConversationEntity helpers that share the
 * inherited dbHelper. Messages live in per-conversation GBMessageEntity objects. These are created
 * lazily, cached in a map guarded by the GBMessageEntity class lock, and dropped when reset
 * switches to a different user. saveMessage works out which conversation a message belongs to from
 * the current user's numeric id before writing it.
 */
package com.evneren.gugu.data.component.im.gobelieve;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evneren.gugu.data.component.im.chuman.domain.GroupRef;
import com.evneren.gugu.data.component.im.core.cache.IMDbCache;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import com.evneren.lib.core.common.LogUtils;
import com.evneren.lib.core.common.TypeParseUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GBIMCache extends IMDbCache{
    /**
     * Keyed by conversation id. Each entity had fixTable run on the writable database of the
     * helper that was current when it was created, so reset clears the map when the user changes.
     */
    private final Map<String, GBMessageEntity> messageEntityMap = new HashMap<>();

    public GBIMCache(@NonNull Context context) {
        super(context);
    }

    @Override
    public void reset(String userId) {
        // The map is cleared only when there is no helper yet or the new user id differs from the
        // helper's, so resetting to the same user keeps the cached entities. It is cleared before
        // super.reset, under the same lock getMessageEntity uses.
        if (dbHelper == null || !TextUtils.equals(userId, dbHelper.getUserID())) {
            synchronized (GBMessageEntity.class) {
                messageEntityMap.clear();
            }
        }
        super.reset(userId);
    }

    @Override
    protected void onCreateTable(SQLiteDatabase db) {
        super.onCreateTable(db);
        GBGroupRefEntry.createTable(db);
        GBConversationEntity.createTable(db);
    }

    @Override
    protected void onUpgradeDb(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Tables are dropped only on a real upgrade: the two GB tables go first, then the base
        // class's upgrade runs.
        if (oldVersion < newVersion) {
            GBGroupRefEntry.dropTable(db);
            GBConversationEntity.dropTable(db);
            super.onUpgradeDb(db, oldVersion, newVersion);
        }
    }

    @Override
    protected String prefixDbName(String targetDbName) {
        // For example, a target name of "im.db" becomes "gb_im.db".
        return "gb_" + targetDbName;
    }

    @Override
    public int getAllUnreadMsgCount() {
        return GBConversationEntity.getAllUnreadMsgCount(dbHelper);
    }

    @Override
    public int getUnreadMsgCountByContact(ContactType contactType, String contactId) {
        return GBConversationEntity.getUnreadMsgCountByContact(dbHelper, contactType, contactId);
    }

    @Override
    public void makeAllMsgAsRead() {
        GBConversationEntity.makeAllMsgAsRead(dbHelper);
    }

    @Override
    public void markMsgAsReadWithContact(ContactType contactType, String contactId) {
        GBConversationEntity.maskMsgAsReadWithContact(dbHelper, contactType, contactId);
    }

    @Override
    public IMConversation getConversationByContact(ContactType targetType, String targetId) {
        return GBConversationEntity.getConversationByContact(dbHelper, targetType, targetId);
    }

    GBConversation getConversationById(String conversationId) {
        return GBConversationEntity.getConversationByConversationId(dbHelper, conversationId);
    }

    @Override
    public List<GBConversation> getRecentConversations(int timeOut) {
        return GBConversationEntity.getLimitConversations(dbHelper, timeOut);
    }

    @Override
    public List<GBConversation> getRecentConversations(ContactType chatType, int timeout) {
        return GBConversationEntity.getLimitConversationsByType(dbHelper, chatType, timeout);
    }

    @Override
    public List<GBConversation> getAllConversations() {
        return GBConversationEntity.getAllConversations(dbHelper);
    }

    @Override
    public void saveOrUpdateConversation(IMConversation conversation) {
        GBConversationEntity.saveOrUpdateConversation(dbHelper, conversation);
    }

    @Override
    public void saveOrUpdateConversations(List<IMConversation> conversations) {
        GBConversationEntity.saveOrUpdateConversations(dbHelper, conversations);
    }

    @Override
    public void removeConversation(String conversationId) {
        GBConversationEntity.deleteConversation(dbHelper, conversationId);
    }

    List<IMGroup> saveOrUpdateGroupRef(@NonNull List<GroupRef> groupRefs) {
        // All groups are written in one transaction. Each GroupRef becomes an IMGroup stored
        // through the base class, and its group id is mapped to the numeric id parsed from
        // ref.getImId().
        List<IMGroup> imGroups = new ArrayList<>();
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (GroupRef ref : groupRefs) {
                    IMGroup group = ref.parseIMGroup();
                    imGroups.add(group);
                    // save and update group
                    super.saveOrUpdateIMGroup(group);
                    // save group ref
                    GBGroupRefEntry.saveGroupRef(dbHelper, group.getGroupID(), TypeParseUtil.parseLong(ref.getImId()));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.e(e);
                imGroups.clear();
            } finally {
                db.endTransaction();
            }
        } else {
            LogUtils.e("dbHelper is null");
        }
        return imGroups;
    }

    long getGBGroupId(String groupId) {
        return GBGroupRefEntry.getGBGroupId(dbHelper, groupId);
    }

    String getGroupId(long gbGroupID) {
        return GBGroupRefEntry.getGroupID(dbHelper, gbGroupID);
    }

    IMGroup getIMGroupByGBGropid(long gbGroupID) {
        return GBGroupRefEntry.getIMGroupByGBGroupID(dbHelper, gbGroupID);
    }

    @Deprecated
    @Override
    public void saveOrUpdateIMGroup(@NonNull IMGroup group) {
        super.saveOrUpdateIMGroup(group);
    }

    @Deprecated
    @Override
    public void saveOrUpdateIMGroups(@NonNull List<IMGroup> groupList) {
        super.saveOrUpdateIMGroups(groupList);
    }

    private long getCurrentDbUserId() {
        // Zero stands for no usable user, meaning no helper or an empty user id; saveMessage skips
        // saving when it sees 0.
        long dbUserId = 0;
        if (dbHelper != null && !TextUtils.isEmpty(dbHelper.getUserID())) {
            dbUserId = GBContactService.getGBUserId(dbHelper.getUserID());
        }
        return dbUserId;
    }

    @Nullable
    private GBMessageEntity getMessageEntity(String conversationId) {
        GBMessageEntity entity;
        synchronized (GBMessageEntity.class) {
            entity = messageEntityMap.get(conversationId);
            // The result is null only when nothing is cached and no helper exists. Otherwise the
            // entity is built once, has fixTable run on the writable database, and is cached so
            // later callers for the same conversation share it.
            if (entity == null && dbHelper != null) {
                entity = new GBMessageEntity(conversationId);
                entity.fixTable(dbHelper.getWritableDatabase());
                messageEntityMap.put(conversationId, entity);
            }
        }
        return entity;
    }

    void saveMessage(GBMessage message) {
        long dbUserId = getCurrentDbUserId();
        if (dbUserId != 0) {
            ContactType chatType = message.getChatType();
            // targetID is the other party, so both directions of a chat map to one conversation.
            // With current user 100, a USER message 100→200 and one 200→100 both give 200. A GROUP
            // message uses the receiver. Any other chat type leaves 0, and nothing is saved.
            long targetID = 0;
            if (chatType == ContactType.USER) {
                if (message.getSender() == dbUserId) {
                    targetID = message.getReceiver();
                } else {
                    targetID = message.getSender();
                }
            } else if (chatType == ContactType.GROUP) {
                targetID = message.getReceiver();
            }
            if (targetID != 0) {
                GBMessageEntity entity = getMessageEntity(GBConversationService.getConversationID(
                        chatType,
                        targetID
                ));
                if (entity != null) {
                    entity.saveOrUpdateMessage(dbHelper, message);
                }
            }
        }
    }

    GBMessage getLastMsgByConversationId(String conversationID) {
        GBMessageEntity entity = getMessageEntity(conversationID);
        if (entity != null) {
            return entity.getLastMessage(dbHelper);
        }
        return null;
    }

    List<GBMessage> getMsgListLimitWithTimeAndPage(String conversationId, int timeStamp, int offset) {
        GBMessageEntity entity = getMessageEntity(conversationId);
        if (entity != null) {
            return entity.getMessages(dbHelper, timeStamp, offset);
        }
        // An empty list rather than null comes back when no entity can be made, so callers can
        // iterate directly.
        return new ArrayList<>();
    }

    void updateMessageStateByMsgId(String conversationId, String msgId, @GBMessageState int state) {
        GBMessageEntity entity = getMessageEntity(conversationId);
        if (entity != null) {
            entity.updateMessageStateByMsgId(dbHelper, msgId, state);
        }
    }

    void updateMessageStateByLocalId(String conversationId, int localId, @GBMessageState int state) {
        GBMessageEntity entity = getMessageEntity(conversationId);
        if (entity != null) {
            entity.updateMessageStateByLocalId(dbHelper, localId, state);
        }
    }

    void updateConversationLastUpdateTime(String conversationId, int timestamp) {
        GBConversationEntity.updateConversationLastUpdateTime(dbHelper,conversationId, timestamp);
    }
}
