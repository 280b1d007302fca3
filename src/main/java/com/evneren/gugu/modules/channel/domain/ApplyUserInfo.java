/*
 * A Serializable holder of one user's profile fields as parsed from JSON, with getters only.
 */
package com.evneren.gugu.modules.channel.domain;

import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApplyUserInfo implements Serializable {

    private int is_vip;
    private String avatar;
    /**
     * These two JSON keys map onto camelCase fields. Every other field uses its own name as the
     * key.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("user_level")
    private UserLevel userLevel;
    private String nickname;
    private long fame_value;
    private int user_id;

    public int getIs_vip() {
        return is_vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public long getFame_value() {
        return fame_value;
    }

    public int getUser_id() {
        return user_id;
    }
}
