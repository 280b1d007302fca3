package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.evneren.gugu.data.R;
import com.evneren.lib.core.app.AppUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A shared link; its title is shown, or the link summary when it has none.
 */
public class GBMessageLinkBody extends GBMessageBody {
    @SerializedName("title")
    private String title;

    @Override
    public String getContent() {
        return TextUtils.isEmpty(title) ? AppUtils.getApplication().getString(R.string.chat_msg_summary_link) : title;
    }

    @Override
    public void setContent(String title) {
        this.title = title;
    }
}
