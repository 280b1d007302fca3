/*
 * Read-only serializable record of one author in search results: avatar, nickname, a VIP flag held
 * as an int, level, club and a string id, each with a getter and no setter.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.data.model.club.ClubInfo;
import com.evneren.gugu.data.model.user.UserLevel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FamousAuthorForSearchResult implements Serializable {
    private String avatar;
    private int is_vip;
    private String nickname;
    /**
     * Gson reads the JSON key user_level into userLevel; the other fields match their keys by
     * name.
     */
    @SerializedName("user_level")
    private UserLevel userLevel;
    private ClubInfo club;
    private String id;

    public String getAvatar() {
        return avatar;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getNickname() {
        return nickname;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public ClubInfo getClub() {
        return club;
    }

    public String getId() {
        return id;
    }
}
