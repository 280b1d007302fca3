/*
 * Acts as a placeholder message whose only stored value is the sender ID. Every other setter drops
 * its argument, and every getter other than getBody returns null, 0 or false. getBody returns an
 * IMMessageTipBody, so anything that reads the body sees the custom type and the tip ext string.
 */
package com.evneren.gugu.modules.im.chat.view.data;

import android.support.annotation.Nullable;

import com.evneren.gugu.data.component.im.core.contact.ContactType;
import com.evneren.gugu.data.component.im.core.message.IMMessage;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;

public class IMMessageTip implements IMMessage {

    /**
     * Sole piece of state. It is null until setFromContactID is called.
     */
    String fromId = null;

    @Nullable
    @Override
    public String getMessageID() {
        return null;
    }

    @Override
    public void setMessageID(@Nullable String messageID) {

    }

    @Nullable
    @Override
    public String getFromContactID() {
		return fromId;
    }

    @Override
    public void setFromContactID(@Nullable String fromContactID) {
    	fromId = fromContactID;
    }

    @Nullable
    @Override
    public String getToContactID() {
        return null;
    }

    @Override
    public void setToContactID(@Nullable String toContactID) {

    }

    @Nullable
    @Override
    public ContactType getChatType() {
        return null;
    }

    @Override
    public void setChatType(@Nullable ContactType chatType) {

    }

    @Override
    public int getState() {
        return 0;
    }

    @Override
    public void setState(int status) {

    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public void setTime(long time) {

    }

    @Nullable
    @Override
    public IMMessageBody getBody() {
        // Builds a fresh body on every call, so two calls never return the same object and setBody
        // cannot replace it.
        return new IMMessageTipBody();
    }

    @Override
    public void setBody(@Nullable IMMessageBody body) {

    }

    @Override
    public boolean isMyMsg() {
        return false;
    }
}
