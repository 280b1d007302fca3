/*
 * Holds six user switches, each an int named after its allow_ JSON key; none is a boolean, and an
 * absent key leaves that switch at zero.
 */
package com.evneren.gugu.data.model.home_friend;

import com.google.gson.annotations.SerializedName;

public class GetUserSwitchModel {
    @SerializedName("allow_chat_noti")
    public int allow_chat_noti;
    @SerializedName("allow_friend_phone")
    public int allow_friend_phone;
    @SerializedName("allow_getui")
    public int allow_getui;
    @SerializedName("allow_group_greet")
    public int allow_group_greet;
    @SerializedName("allow_invite")
    public int allow_invite;
    @SerializedName("allow_user_greet")
    public int allow_user_greet;
}
