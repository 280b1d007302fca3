/*
 * System body for the become_friend payload. It carries a great string and shows it as content
 * when that string is non-empty; otherwise it falls back to the base description or the default
 * system summary.
 */
package com.evneren.gugu.data.component.im.gobelieve.message;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GBMessageBecomeFriendSysBody extends AbsGBMessageSysBody {

    @SerializedName("great")
    private String great;

    public String getGreat() {
        return great;
    }

    public void setGreat(String great) {
        this.great = great;
    }

    @Override
    public String getContent() {
        // An empty great string falls through to AbsGBMessageSysBody, which tries description and
        // then the resource string.
        if (!TextUtils.isEmpty(great)) {
            return great;
        }
        return super.getContent();
    }

    @Override
    public int getSysType() {
        return 3;
    }
}
