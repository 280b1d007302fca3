/*
 * Wraps a YW SDK message as the app's IMMessage. The constructor copies the ID, time, sender,
 * recipient and text out of the YW message once, and the IMMessage getters and setters then work
 * only on those copies. The current user from IM decides the direction, both when the recipient is
 * chosen and in isMyMsg. The package can still reach the wrapped message through getYwMessage.
 */
package com.evneren.gugu.data.component.im.yw;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.mobileim.conversation.YWMessage;
import com.evneren.gugu.data.component.im.core.IM;
import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageTxtBody;

/**
 * IMMessage view of a YW message in a conversation with contactID. A message without an author is
 * one the current user has just created. The state and body can be changed locally; the YW message
 * itself is left as it is.
 */
public class YWMessageProxy implements IMMessage {
    private final YWMessage ywMessage;
    private String messageID;
    private String fromContactID;
    private String toContactID;
    private ContactType chatType;
    /**
     * state is not read from the YW message, so it stays 0 until setState is called.
     */
    private int state;
    private long time;
    private IMMessageBody body;

    public YWMessageProxy(@NonNull YWMessage ywMessage, ContactType chatType, String contactID) {
        this.ywMessage = ywMessage;
        this.chatType = chatType;
        this.messageID = String.valueOf(ywMessage.getMsgId());
        // YW time is taken as seconds and scaled to milliseconds, so 12 becomes 12000; the 1000L
        // factor makes the product a long.
        this.time = ywMessage.getTime() * 1000L;
        String currentUserID = IM.get().getCurrentUserID();
        if (ywMessage.getAuthorUserId() == null) {
            fromContactID = currentUserID;
        } else {
            // Author IDs are mapped back to the app's own user IDs through
            // YWIMPlatform.getSrcUserID.
            fromContactID = YWIMPlatform.getSrcUserID(ywMessage.getAuthorUserId());
        }
        // In a user chat the other party is the contact; a group message goes to the group.
        if (chatType == ContactType.USER && !TextUtils.equals(fromContactID, currentUserID)) {
            // Example: in a user chat where the contact wrote, from is the contact and to is the
            // current user; a message of our own goes to contactID.
            toContactID = currentUserID;
        } else {
            toContactID = contactID;
        }
        // Every YW message is exposed as a text body whatever it holds, with the YW content string
        // taken as is.
        body = new TxtBody(ywMessage.getContent());
    }

    YWMessage getYwMessage() {
        return ywMessage;
    }

    @Override
    public String getMessageID() {
        return messageID;
    }

    @Override
    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    @Override
    public String getFromContactID() {
        return fromContactID;
    }

    @Override
    public void setFromContactID(String fromContactID) {
        this.fromContactID = fromContactID;
    }

    @Override
    public String getToContactID() {
        return toContactID;
    }

    @Override
    public void setToContactID(String toContactID) {
        this.toContactID = toContactID;
    }

    @Override
    public ContactType getChatType() {
        return chatType;
    }

    @Override
    public void setChatType(ContactType chatType) {
        this.chatType = chatType;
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
        // The current user is read at call time, not at construction, so the answer follows
        // whoever is logged in when it is asked.
        return TextUtils.equals(fromContactID, IM.get().getCurrentUserID());
    }

    @Override
    public String toString() {
        return "YWMessageProxy{" + messageID + ", from " + fromContactID + " to " + toContactID + ": " + body.getContent() + "}";
    }

    /**
     * Small mutable text body local to this proxy; ext starts null and is not filled from the YW
     * message.
     */
    private static final class TxtBody implements IMMessageTxtBody {
        private String content;
        private String ext;

        TxtBody(String content) {
            this.content = content;
        }

        @Override
        public MessageBodyType getMessageType() {
            return MessageBodyType.MESSAGE_BODY_TXT;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public void setContent(String content) {
            this.content = content;
        }

        @Override
        public String getExt() {
            return ext;
        }

        @Override
        public void setExt(String ext) {
            this.ext = ext;
        }
    }
}
