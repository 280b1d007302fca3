/*
 * Body for a file held remotely. It takes the url and message id from JSON, and size, local file,
 * type and summary are set in code. It is also the base class of GBMessageAudioBody, which
 * inherits the url and lazy summary. getContent caches a resource string the first time it finds
 * the summary empty.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.R;
import com.evneren.gugu.data.component.im.core.message.IMMessageBody;
import com.evneren.gugu.data.component.im.core.message.IMMessageFileBody;
import com.evneren.lib.core.app.AppUtils;

import java.io.File;

public class GBMessageFileBody extends GBMessageBody implements IMMessageFileBody {
    @SerializedName("msg_id")
    private int msgId;
    /**
     * Also accepts address, the key newFileBody writes into its attachment object, so that raw
     * parses back into url.
     */
    @SerializedName(value = "url", alternate = "address")
    private String url;
    protected String summary;
    protected long size;
    protected File localFile;
    protected String mineType;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_FILE;
    }

    @Override
    public String getContent() {
        // Caches the chat_msg_summary_file string on the first empty read. Any later setContent
        // value is then returned instead.
        if (TextUtils.isEmpty(summary)) {
            summary = AppUtils.getApplication().getString(R.string.chat_msg_summary_file);
        }
        return summary;
    }

    @Override
    public void setContent(String summary) {
        this.summary = summary;
    }

    @Override
    @Nullable
    public File getLocalFile() {
        return localFile;
    }

    @Override
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }

    @Override
    public String getNetUrl() {
        return url;
    }

    @Override
    public void setNetUrl(String url) {
        this.url = url;
    }

    @Override
    public long getSize() {
        // A present local file takes precedence over the stored size, e.g. a 2048-byte file
        // reports 2048 even when size is 0. File.length is read on every call and returns 0 for a
        // missing file.
        return localFile != null ? localFile.length() : size;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String getMineType() {
        return mineType;
    }

    @Override
    public void setMineType(String mineType) {
        this.mineType = mineType;
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }
}
