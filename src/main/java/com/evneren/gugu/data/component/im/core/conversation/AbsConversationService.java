package com.evneren.gugu.data.component.im.core.conversation;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.gobelieve.GBConversation;
import com.evneren.gugu.data.component.im.gobelieve.GBIMPlatform;
import io.reactivex.Observable;
import java.util.List;

public class AbsConversationService<T, U> {
    public Object conversationLock;
    public Object conversationUpdateSubject;
    public Object platform;
    public List<GBConversation> recentConversations;
    public CharSequence currentChatContactID;
    public ContactType currentChatType;

    public AbsConversationService(GBIMPlatform gBIMPlatform) {
        // MANUAL
    }

    public CharSequence getCurrentChatContactID() {
        return currentChatContactID;
    }

    public ContactType getCurrentChatType() {
        return currentChatType;
    }

    public void publishConversationChanged() {
        // MANUAL
    }

    public void publishConversationChangedError(Throwable throwable) {
        // MANUAL
    }

    public int getAllUnreadMsgCount() {
        // MANUAL override
    }

    public Observable<IMConversation> getConversation(String text) {
        // MANUAL override
    }

    public Observable<IMConversation> getConversation(ContactType contactType, String text) {
        // MANUAL override
    }

    public Observable<IMConversation> getConversationByGroupID(String text) {
        // MANUAL override
    }

    public Observable<IMConversation> getConversationByUserID(String text) {
        // MANUAL override
    }

    public IMConversation getLocalConversation(String text) {
        // MANUAL override
    }

    public IMConversation getLocalConversation(ContactType contactType, String text) {
        // MANUAL override
    }

    public IMConversation getLocalConversationByGroupID(String text) {
        // MANUAL override
    }

    public IMConversation getLocalConversationByUserID(String text) {
        // MANUAL override
    }

    public int getLocalUnreadMsgCountFromGroup(String text) {
        // MANUAL override
    }

    public int getLocalUnreadMsgCountFromUser(String text) {
        // MANUAL override
    }

    public void makeAllMsgRead() {
        // MANUAL override
    }

    public void makeConversationMsgRead(IMConversation iMConversation) {
        // MANUAL override
    }

    public Observable<Boolean> removeConversation(String text) {
        // MANUAL override
    }

    public void syncRecentConversationsWithServer() {
        // MANUAL override
    }
}
