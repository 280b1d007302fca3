package com.evneren.gugu.data.component.im.core.message;

import com.evneren.gugu.data.component.im.core.contact.ContactType;

public interface IMMessage {
    IMMessageBody getBody();
    ContactType getChatType();
    String getFromContactID();
    CharSequence getMessageID();
    int getState();
    long getTime();
    String getToContactID();
    boolean isMyMsg();
    int getStatus();
    void setBody(IMMessageBody iMMessageBody);
    void setChatType(ContactType contactType);
    void setFromContactID(String text);
    void setMessageID(String text);
    void setState(int value);
    void setStatus(int value);
    void setTime(long value);
    void setToContactID(String text);
}
