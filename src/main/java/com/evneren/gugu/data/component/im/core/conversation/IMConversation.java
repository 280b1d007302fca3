package com.evneren.gugu.data.component.im.core.conversation;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.gobelieve.message.GBMessage;
import io.reactivex.ObservableSource;
import java.io.File;
import java.util.List;

public interface IMConversation<T> {
    String getContactID();
    List<IMMessage> getConversationMessageList();
    ContactType getConversationType();
    IMMessage getLastMessage();
    long getLastUpdateTime();
    int getSubType();
    IMGroup getTargetGroup();
    IMSysObj getTargetSysObj();
    IMUser getTargetUser();
    int getUnreadMsgCount();
    void addConversationMsgChangedListener(IMConversation.OnConversationMsgChangedListener onConversationMsgChangedListener);
    void addReceiveMessageListener(IMConversation.OnReceiveMessageListener onReceiveMessageListener);
    void enterChat();
    void exitChat();
    ObservableSource<IMConversation> initChat();
    void loadMoreMessage();
    void makeAllMsgAsRead();
    void reloadMessage();
    void removeConversationMsgChangedListener(IMConversation.OnConversationMsgChangedListener onConversationMsgChangedListener);
    void removeReceiveMessageListener(IMConversation.OnReceiveMessageListener onReceiveMessageListener);
    Object sentAudioMessage(File file, int value);
    Object sentImageMessage(File file);
    Object sentMessage(IMMessage iMMessage);
    Object sentTxtMessage(String text);
    String getConversationID();
    void setConversationType(ContactType contactType);
    void setLastUpdateTime(long value);
    void setUnreadMsgCount(int value);

    public interface OnConversationMsgChangedListener {
        void onMessageChanged(Boolean flag);
    }

    public interface OnReceiveMessageListener {
        void onReceiveMessage(GBMessage gBMessage);
        void onGlobalReceiveMessage(IMMessage iMMessage);
    }
}
