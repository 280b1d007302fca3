/*
 * Pairs a User with that user's int switch_status, so each user carries a separate switch.
 */
package com.evneren.gugu.data.model.live;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class LiveMsgSettingUser {
    @SerializedName("switch_status")
    public int switchStatus;
    @SerializedName("user")
    public User user;
}
