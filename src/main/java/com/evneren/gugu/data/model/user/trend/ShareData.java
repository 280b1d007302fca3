package com.evneren.gugu.data.model.user.trend;

import com.google.gson.annotations.SerializedName;

/**
 * What a trend is shared with: the description text and the work's share token.
 */
public class ShareData {
    @SerializedName("desc")
    public String desc;
    @SerializedName("token")
    public String token;
}
