/*
 * Declares the local store for instant-messaging users, groups, group membership and
 * conversations. reset takes an account ID, and no other method takes one, so the other methods
 * act on whichever account reset last selected. Lookups return single objects, lists or counts.
 * Writes save, update, delete or flag entries in place.
 */
package com.evneren.gugu.data.component.im.core.cache;

import android.support.annotation.NonNull;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;

import java.util.List;

public interface IMCache {
    /**
     * Selects the account the cache works on. The parameter is named accID here, while IMDbCache
     * names it userID and uses it to choose a per-user database file.
     */
    void reset(String accID);

    IMUser getIMUser(@NonNull String userID);
    void saveOrUpdateIMUser(@NonNull IMUser imUser);
    void saveOrUpdateIMUsers(@NonNull List<IMUser> imUser);
    List<IMUser> getAllFriends();
    void deleteUser(@NonNull String userID);
    void deleteAllUser();
    void silentUser(@NonNull String userID, boolean silent);
    void blockUser(@NonNull String userID, boolean block);
    void deleteFriend(@NonNull String userID);

    IMGroup getIMGroup(@NonNull String imGroupID);
    void saveOrUpdateIMGroup(@NonNull IMGroup imGroup);
    void saveOrUpdateIMGroups(@NonNull List<IMGroup> imGroup);
    List<IMGroup> getAllMyGroups();
    void deleteGroup(@NonNull String imGroupID);
    void deleteAllGroups();

    boolean isMemberInGroup(@NonNull String imGroupID, @NonNull String userID);
    void addMemberToGroup(@NonNull String imGroupID, @NonNull String userID);
    /**
     * Replaces a group's whole member list and returns a list of IDs. In IMDbCache this is the
     * given list on success, or that same list emptied when storing fails.
     */
    List<String> updateAllGroupMembers(@NonNull String imGroupID, List<String> members);
    void deleteGroupMember(@NonNull String imGroupID, @NonNull String userID);
    void deleteGroupAllMembers(@NonNull String imGroupID);
    List<String> getAllGroupMemberIDs(@NonNull String imGroupID);
    List<IMUser> getAllGroupMember(@NonNull String imGroupID);
    void silentGroup(@NonNull String imGroupID, boolean silent);

    /**
     * IMDbCache implements none of the conversation methods from here to the end, so a concrete
     * subclass has to supply them.
     */
    List<? extends IMConversation> getAllConversations();
    List<? extends IMConversation> getRecentConversations(int limit);
    List<? extends IMConversation> getRecentConversations(ContactType contactType, int limit);
    void saveOrUpdateConversation(IMConversation imConversation);
    void saveOrUpdateConversations(List<IMConversation> conversations);
    void removeConversation(String conversationID);
    void markMsgAsReadWithContact(ContactType contactType, String contactID);
    void makeAllMsgAsRead();
    IMConversation getConversationByContact(ContactType contactType, String contactID);
    int getAllUnreadMsgCount();
    int getUnreadMsgCountByContact(ContactType contactType, String contactID);
}
