/*
 * Groups what a chat offers: identity and type, unread count and last update time, the target
 * contact, the loaded messages, ways to send and a way to be told about changes. Each send returns
 * an Observable of T for its result. Changes to the message list and incoming messages reach the
 * listeners added here until they are removed.
 */
package com.evneren.gugu.data.component.im.core.conversation;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * One chat with a user, group or system object. T is the platform's message type.
 */
public interface IMConversation<T extends IMMessage> {
    String getConversationID();

    String getContactID();

    ContactType getConversationType();

    void setConversationType(ContactType contactType);

    int getSubType();

    int getUnreadMsgCount();

    void setUnreadMsgCount(int unreadMsgCount);

    /**
     * AbsConversationService sorts conversations newest first by this value, compared as
     * milliseconds; system entries are converted from seconds before that sort.
     */
    long getLastUpdateTime();

    void setLastUpdateTime(long lastUpdateTime);

    IMUser getTargetUser();

    IMGroup getTargetGroup();

    IMSysObj getTargetSysObj();

    T getLastMessage();

    List<T> getConversationMessageList();

    Observable<IMConversation> initChat();

    void enterChat();

    void exitChat();

    void makeAllMsgAsRead();

    void reloadMessage();

    void loadMoreMessage();

    Observable<T> sentTxtMessage(String text);

    Observable<T> sentImageMessage(File imageFile);

    Observable<T> sentAudioMessage(File audioFile, int duration);

    /**
     * Takes a ready IMMessage, unlike the three senders above, which build the message from text
     * or a file.
     */
    Observable<T> sentMessage(IMMessage message);

    void addConversationMsgChangedListener(OnConversationMsgChangedListener listener);

    void removeConversationMsgChangedListener(OnConversationMsgChangedListener listener);

    void addReceiveMessageListener(OnReceiveMessageListener listener);

    void removeReceiveMessageListener(OnReceiveMessageListener listener);

    interface OnConversationMsgChangedListener {
        /**
         * @param isScrollToListBottom true when a new message arrived, so the list should follow it
         */
        void onMessageChanged(boolean isScrollToListBottom);
    }

    interface OnReceiveMessageListener {
        void onReceiveMessage(IMMessage message);
    }
}
