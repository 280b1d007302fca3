/*
 * Declares the conversation side of the IM layer: unread counts and marking as read, server syncs,
 * lookups by contact or conversation ID, removal, the chat now on screen, and a subscription to
 * the merged conversation list. Each lookup comes in two forms: an Observable form that delivers
 * the conversation later and a getLocal form that returns it directly.
 */
package com.evneren.gugu.data.component.im.core.conversation;

import com.evneren.gugu.data.component.im.core.contact.ContactType;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 会话服务
 */
public interface IMConversationService {

    int getAllUnreadMsgCount();

    int getLocalUnreadMsgCountFromUser(String userID);

    int getLocalUnreadMsgCountFromGroup(String groupID);

    void makeAllMsgRead();

    void makeConversationMsgRead(IMConversation conversation);

    void syncRecentConversationsWithServer();

    void syncSysConversationWithServer();

    Observable<IMConversation> getConversationByUserID(String userID);

    Observable<IMConversation> getConversationByGroupID(String groupID);

    Observable<IMConversation> getConversation(ContactType contactType, String contactID);

    Observable<IMConversation> getConversation(String conversationID);

    IMConversation getLocalConversationByUserID(String userID);

    IMConversation getLocalConversationByGroupID(String groupID);

    IMConversation getLocalConversation(ContactType contactType, String contactID);

    IMConversation getLocalConversation(String conversationID);

    Observable<Boolean> removeConversation(String conversationID);

    void setCurrentChatContact(ContactType contactType, String contactID);

    ContactType getCurrentChatType();

    String getCurrentChatContactID();

    /**
     * The returned Disposable is the caller's handle for stopping both callbacks; in
     * AbsConversationService both run on the main thread.
     */
    Disposable subscribeConversationChanged(Consumer<List<IMConversation>> onChanged, Consumer<Throwable> onError);

    void reset();
}
