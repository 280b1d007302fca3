/*
 * Voice message body. It extends the file body, so its url and summary handling come from
 * GBMessageFileBody, and it adds only the playback duration, bound to the JSON key duration. The
 * summary text is filled lazily from a string resource the first time it is read.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.message.IMMessageAudioBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.lib.core.app.AppUtils;

public class GBMessageAudioBody extends GBMessageFileBody implements IMMessageAudioBody {

    @SerializedName("duration")
    private long duration;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_VOICE;
    }

    @Override
    public String getContent() {
        // The resource string is cached into summary on the first call. After that, or after
        // setContent, the stored summary is returned.
        if (TextUtils.isEmpty(summary)) {
            summary = AppUtils.getApplication().getString(R.string.chat_msg_summary_audio);
        }
        return summary;
    }

    @Override
    public long getPlayTime() {
        return duration;
    }

    @Override
    public void setPlayTime(long milliseconds) {
        // Stores the value as given. newAudioBody passes its duration argument straight through,
        // so the unit is whatever the caller supplies.
        this.duration = milliseconds;
    }

    @Override
    public boolean isHasRead() {
        // TODO: 未读处理
        return false;
    }

    @Override
    public void setHasRead(boolean hasRead) {
        // TODO: 未读处理
    }
}
