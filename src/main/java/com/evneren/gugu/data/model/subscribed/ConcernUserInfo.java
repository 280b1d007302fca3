/*
 * Gson model pairing a followed user's profile with that user's message state, read from "message"
 * and "user_info".
 */
package com.evneren.gugu.data.model.subscribed;

import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.google.gson.annotations.SerializedName;

public class ConcernUserInfo {
    @SerializedName("message")
    public ConcernUserMessage message;
    @SerializedName("user_info")
    public UserInfo userInfo;
}
