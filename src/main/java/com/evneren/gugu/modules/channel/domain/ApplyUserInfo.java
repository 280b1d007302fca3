package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ApplyUserInfo implements Serializable {

    private int is_vip;
    private String avatar;
    private String identityLevel;
    private String userLevel;
    private String nickname;
    private String fame_value;
    private int user_id;

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(String identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFame_value() {
        return fame_value;
    }

    public void setFame_value(String fame_value) {
        this.fame_value = fame_value;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
