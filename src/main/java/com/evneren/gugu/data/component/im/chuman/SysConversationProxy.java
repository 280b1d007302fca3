package com.evneren.gugu.data.component.im.chuman;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evneren.gugu.data.component.im.chuman.domain.SysConversationRef;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.contact.IMGroup;
import com.evneren.gugu.data.component.im.core.contact.IMSysObj;
import com.evneren.gugu.data.component.im.core.contact.IMUser;
import com.evneren.gugu.data.component.im.core.conversation.IMConversation;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

/**
 * Presents a SysConversationRef as an IMConversation of type SYS. Unread count and update time
 * read and write through to the ref, while listener, load and chat methods do nothing.
 */
public class SysConversationProxy implements IMConversation {

    private SysConversationRef sysConversationRef;
    private IMMessageMock lastMessage;

    /**
     * The last message is built once, from the ref's message text and last-update time. Later
     * changes to the ref, including setLastUpdateTime, do not reach it.
     */
    public SysConversationProxy(SysConversationRef ref) {
        this.sysConversationRef = ref;
        IMMessageBodyMock bodyMock = new IMMessageBodyMock(IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS);
        bodyMock.setContent(ref.getMessage());
        this.lastMessage = new IMMessageMock(bodyMock);
        this.lastMessage.setChatType(ContactType.SYS);
        this.lastMessage.setTime(ref.getLastUpdate());
    }

    @Override
    public String getConversationID() {
        // The id comes from the sub type, e.g. type 3 gives "SYS_3", so refs with the same type
        // yield the same id.
        return "SYS_" + getSubType();
    }

    /**
     * The type is fixed to SYS, so the argument is ignored.
     */
    @Override
    public void setConversationType(ContactType conversationType) {

    }

    @Override
    public String getContactID() {
        // The contact id is the conversation id.
        return getConversationID();
    }

    @Override
    public ContactType getConversationType() {
        return ContactType.SYS;
    }

    @Override
    public int getSubType() {
        return sysConversationRef.getType();
    }

    public SysConversationRef getSysConversationRef() {
        return sysConversationRef;
    }

    @Override
    public void setUnreadMsgCount(int unreadMsgCount) {
        sysConversationRef.setUnreadNum(unreadMsgCount);
    }

    @Override
    public long getLastUpdateTime() {
        return sysConversationRef.getLastUpdate();
    }

    @Override
    public void setLastUpdateTime(long lastUpdateTime) {
        sysConversationRef.setLastUpdate(lastUpdateTime);
    }

    /**
     * Group and user targets are always null; only getTargetSysObj can return a target.
     */
    @Nullable
    @Override
    public IMGroup getTargetGroup() {
        return null;
    }

    @Override
    public IMUser getTargetUser() {
        return null;
    }

    @Nullable
    @Override
    public IMSysObj getTargetSysObj() {
        return sysConversationRef.getObj();
    }

    @Nullable
    @Override
    public IMMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    public int getUnreadMsgCount() {
        return sysConversationRef.getUnreadNum();
    }

    /**
     * This and the send methods return null rather than an Observable, so callers must check
     * before subscribing.
     */
    @Override
    public Observable<IMConversation> initChat() {
        return null;
    }

    @Override
    public void removeConversationMsgChangedListener(OnConversationMsgChangedListener onConversationMsgChangedListener) {

    }

    @Override
    public void addConversationMsgChangedListener(OnConversationMsgChangedListener onConversationMsgChangedListener) {

    }

    @Override
    public List<IMMessage> getConversationMessageList() {
        return null;
    }

    @Override
    public void removeReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {

    }

    @Override
    public void addReceiveMessageListener(OnReceiveMessageListener onReceiveMessageListener) {

    }

    @Override
    public Observable<IMMessage> sentMessage(@NonNull IMMessage message) {
        return null;
    }

    @Override
    public Observable<IMMessage> sentImageMessage(@NonNull File file) {
        return null;
    }

    @Override
    public Observable<IMMessage> sentAudioMessage(@NonNull File file, int time) {
        return null;
    }

    @Override
    public void enterChat() {

    }

    @Override
    public void exitChat() {

    }

    @Override
    public Observable<IMMessage> sentTxtMessage(String txt) {
        return null;
    }

    @Override
    public void makeAllMsgAsRead() {
        // Marks everything read by zeroing the ref's unread count, since there is no message list
        // here.
        setUnreadMsgCount(0);
    }

    @Override
    public void reloadMessage() {

    }

    @Override
    public void loadMoreMessage() {

    }

}
