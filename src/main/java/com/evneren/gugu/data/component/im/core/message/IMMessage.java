/*
 * Declares one chat message: its ID, sender and receiver contact IDs, chat type, numeric state,
 * time, body and whether the current user sent it. Every property except the last has a setter, so
 * implementations are mutable.
 */
package com.evneren.gugu.data.component.im.core.message;

import com.evneren.gugu.data.component.im.core.contact.ContactType;

public interface IMMessage {
    String getMessageID();

    void setMessageID(String messageID);

    String getFromContactID();

    void setFromContactID(String fromContactID);

    String getToContactID();

    void setToContactID(String toContactID);

    ContactType getChatType();

    void setChatType(ContactType chatType);

    int getState();

    void setState(int state);

    long getTime();

    void setTime(long time);

    IMMessageBody getBody();

    void setBody(IMMessageBody body);

    boolean isMyMsg();
}
