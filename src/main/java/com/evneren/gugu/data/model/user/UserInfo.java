package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("__show_home_tab")
    public boolean __showHomeTab;
    @SerializedName("fans_count")
    public boolean fansCount;
    @SerializedName("follows_count")
    public int followsCount;
    @SerializedName("has_follow")
    public String hasFollow;
    @SerializedName("is_allow_look_follow")
    public int isAllowLookFollow;
    @SerializedName("live_info")
    public Object liveInfo;
    @SerializedName("profile")
    public Object profile;
    @SerializedName("setting")
    public Object setting;
}
