/*
 * Shared base for system-message bodies. Each subclass reports the MESSAGE_BODY_SYS type and keeps
 * its text in a content field that is bound to the JSON key description.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageSysBody;
import com.evneren.lib.core.app.ResourcesUtils;

public abstract class AbsGBMessageSysBody extends GBMessageBody implements IMMessageSysBody {
    @SerializedName("description")
    public String content;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_SYS;
    }

    @Override
    public String getContent() {
        // An empty or null description falls back to the chat_msg_summary_sys resource string.
        // Subclasses such as GBMessageBecomeFriendSysBody check their own field first and then
        // defer to this method.
        return TextUtils.isEmpty(content) ? ResourcesUtils.getString(R.string.chat_msg_summary_sys) : content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }
}
