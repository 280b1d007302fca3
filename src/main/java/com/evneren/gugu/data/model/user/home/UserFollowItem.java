/*
 * Gson model of one followed entry: a transfer package profile with an int follow flag.
 */
package com.evneren.gugu.data.model.user.home;

import com.google.gson.annotations.SerializedName;

public class UserFollowItem {
    @SerializedName("has_follow")
    public int hasFollow;
    @SerializedName("user_profile")
    public com.evneren.gugu.data.model.user.transfer.UserProfile userProfile;
}
