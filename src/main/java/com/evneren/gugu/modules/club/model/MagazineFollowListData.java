/*
 * Read-only serializable record of one follower of a magazine: user id, a VIP flag held as an int,
 * avatar, nickname, level and comic count.
 */
package com.evneren.gugu.modules.club.model;

import com.evneren.gugu.data.model.user.UserLevel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MagazineFollowListData implements Serializable {
    private String user_id;
    private int is_vip;
    private String avatar;
    private String nickname;
    /**
     * Gson maps the JSON key user_level onto this camel-case field; the rest match their keys by
     * name.
     */
    @SerializedName("user_level")
    private UserLevel userLevel;
    private int comic_num;

    public String getUser_id() {
        return user_id;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public int getComic_num() {
        return comic_num;
    }
}
