/*
 * Text message body whose only payload is its content; the message type it reports is the text
 * type inherited from GBMessageBody, which fits its IMMessageTxtBody role.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import com.evneren.gugu.data.component.im.core.message.IMMessageTxtBody;
import com.google.gson.annotations.SerializedName;

/**
 * Text body; the text travels under the "text" key.
 */
public class GBMessageTxtBody extends GBMessageBody implements IMMessageTxtBody {
    @SerializedName("text")
    private String content;

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }
}
