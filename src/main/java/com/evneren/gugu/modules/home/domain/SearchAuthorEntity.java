/*
 * Serializable holder for one user entry in search results. It carries the follow and vip flags as
 * plain ints, plus the id, nickname, avatar and the work and fan counts, with a getter and setter
 * for each field and no logic between them.
 */
package com.evneren.gugu.modules.home.domain;

import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

/**
 * 标签创建人
 */

public class SearchAuthorEntity implements Serializable {
    // 0：未关注 1：关注
    private int has_follow;
    /**
     * Level data is the only nested object here. It stays null until setUserLevel assigns it or a
     * deserializer fills it, so readers must handle null.
     */
    private UserLevel userLevel;
    // 0:普通用户 1:vip
    private int is_vip;
    // 用户id
    private String user_id;
    // 用户昵称
    private String nickname;
    // 用户头像
    private String avatar;
    // 添加漫画数量
    private int work_num;
    // 获得粉丝数量
    private int fans_num;

    /**
     * Returns the raw int rather than a boolean, so callers compare it against 1 to test for a
     * follow.
     */
    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getWork_num() {
        return work_num;
    }

    public void setWork_num(int work_num) {
        this.work_num = work_num;
    }

    public int getFans_num() {
        return fans_num;
    }

    public void setFans_num(int fans_num) {
        this.fans_num = fans_num;
    }
}
