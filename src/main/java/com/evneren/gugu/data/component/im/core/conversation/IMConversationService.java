package com.evneren.gugu.data.component.im.core.conversation;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.yw.YWConversationProxy;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

public class IMConversationService {
    public String currentChatContactID;

    public String getCurrentChatContactID() {
        return currentChatContactID;
    }

    public ObservableSource<IMConversation> getConversationByGroupID(String text) {
        // MANUAL
    }

    public ObservableSource<IMConversation> getConversationByUserID(String text) {
        // MANUAL
    }

    public IMConversation getLocalConversationByUserID(String text) {
        // MANUAL
    }

    public int getLocalUnreadMsgCountFromGroup(Object obj) {
        // MANUAL
    }

    public void makeConversationMsgRead(YWConversationProxy yWConversationProxy) {
        // MANUAL
    }

    public void setCurrentChatContact(ContactType contactType, String text) {
        // MANUAL
    }

    public Disposable subscribeConversationChanged(Object obj, Object obj1) {
        // MANUAL
    }

    public void syncRecentConversationsWithServer() {
        // MANUAL
    }

    public void syncSysConversationWithServer() {
        // MANUAL
    }
}
