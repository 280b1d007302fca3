/*
 * Holds one channel member as Gson reads it, with a nested UserLevel, and gives every field a
 * getter. is_recommend is the only field with a setter, so it is the one value callers change on a
 * loaded member; the other fields are reached through getters, although they stay public.
 */
package com.evneren.gugu.data.model.channel;

import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

public class ChannelMember {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("is_recommend")
    public int is_recommend;
    @SerializedName("is_vip")
    public int is_vip;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("type")
    public int type;
    @SerializedName("user_level")
    public UserLevel userLevel;
    @SerializedName("user_id")
    public String user_id;

    public String getAvatar() {
        return avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public String getUser_id() {
        return user_id;
    }

    /**
     * Changes only this object; nothing here sends the new value anywhere.
     */
    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }
}
