package com.evneren.gugu.data.component.im.chuman;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

import java.util.UUID;

/**
 * In-memory IMMessage whose fields are plain values set by the caller; nothing in this class sends
 * or stores the message.
 */
public class IMMessageMock implements IMMessage {

    /**
     * Each instance starts with a fresh random UUID string as its id, so separate mocks differ
     * unless setMessageID overrides it.
     */
    private String messageId = UUID.randomUUID().toString();

    private String fromId;

    private String toId;

    private ContactType contactType = ContactType.UNKNOWN;

    /**
     * Holds -1 until setState is called.
     */
    private int state = -1;

    private long time;

    private IMMessageBody body;

    /**
     * False by default and changed only through setMyMsg, which is not an interface override.
     */
    private boolean isMyMsg;

    public IMMessageMock(IMMessageBody body) {
        this.body = body;
    }

    @Override
    public String getMessageID() {
        return messageId;
    }

    @Override
    public void setMessageID(String messageID) {
        this.messageId = messageID;
    }

    @Override
    public String getFromContactID() {
        return fromId;
    }

    @Override
    public void setFromContactID(String fromContactID) {
        this.fromId = fromContactID;
    }

    @Override
    public String getToContactID() {
        return toId;
    }

    @Override
    public void setToContactID(String toContactID) {
        this.toId = toContactID;
    }

    @Override
    public ContactType getChatType() {
        return contactType;
    }

    @Override
    public void setChatType(ContactType chatType) {
        this.contactType = chatType;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public IMMessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(IMMessageBody body) {
        this.body = body;
    }

    @Override
    public boolean isMyMsg() {
        return isMyMsg;
    }

    public void setMyMsg(boolean myMsg) {
        isMyMsg = myMsg;
    }
}
