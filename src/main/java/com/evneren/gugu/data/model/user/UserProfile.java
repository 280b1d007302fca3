/*
 * Serializable Gson model of a profile summary: the fan count as a long, follow state as a string,
 * and the transfer package user under "profile".
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserProfile implements Serializable {
    @SerializedName("fans_count")
    public long fansCount;
    @SerializedName("has_follow")
    public String hasFollow;
    @SerializedName("profile")
    public com.evneren.gugu.data.model.user.transfer.user profile;
}
