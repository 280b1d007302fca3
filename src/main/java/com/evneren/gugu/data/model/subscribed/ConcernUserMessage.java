/*
 * Gson model of the message badge state for one followed user: whether the dot was cleared, the
 * unread count and a user profile.
 */
package com.evneren.gugu.data.model.subscribed;

import com.evneren.gugu.data.model.cooperation.UserInfo;
import com.google.gson.annotations.SerializedName;

public class ConcernUserMessage {
    @SerializedName("dot_cleared")
    public boolean dotCleared;
    @SerializedName("unread_num")
    public int unreadNum;
    @SerializedName("user_info")
    public UserInfo userInfo;
}
