package com.evneren.gugu.data.component.im.core.message;

import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.AppUtils;

import java.io.File;

/**
 * Base of the image bodies that wrap another platform's body: keeps the summary text and the local
 * file; the platform subclass supplies the rest from the wrapped body.
 */
public abstract class AbsMessageImageBody implements IMMessageImageBody {
    private String content;
    private File localFile;

    @Override
    public IMMessageBody.MessageBodyType getMessageType() {
        return IMMessageBody.MessageBodyType.MESSAGE_BODY_IMAGE;
    }

    /**
     * Without a summary set, the default image summary is shown.
     */
    @Override
    public String getContent() {
        return TextUtils.isEmpty(content) ? AppUtils.getApplication().getString(R.string.chat_msg_summary_image) : content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public File getLocalFile() {
        return localFile;
    }

    @Override
    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }
}
