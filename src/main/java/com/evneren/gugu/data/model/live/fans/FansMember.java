/*
 * Pairs a fan's FansInfo with their User profile from user_info.
 */
package com.evneren.gugu.data.model.live.fans;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class FansMember {
    @SerializedName("fans_info")
    public FansInfo fansInfo;
    @SerializedName("user_info")
    public User userInfo;
}
