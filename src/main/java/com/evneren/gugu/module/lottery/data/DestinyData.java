/*
 * Holds the partner chosen by destiny for a user: that partner's avatar, ID and nickname, plus a
 * partner level and its text. Gson maps the last two from the JSON keys identity_level and
 * identity_desc, and every field has a plain getter and setter.
 */
package com.evneren.gugu.module.lottery.data;

import com.google.gson.annotations.SerializedName;

public class DestinyData {
    private String destine_avatar;// 上天指定的夫妻头像
    private String destine_id;// 上天指定的夫妻ID
    private String destine_nickname;// 上天指定的夫妻昵称
    /**
     * Gson reads this from the snake_case key. If the key is absent, the int keeps its default of
     * 0.
     */
    @SerializedName("identity_level")
    private int identityLevel;// 伴侣身份
    @SerializedName("identity_desc")
    private String identityDesc;// 身份描述

    public String getDestine_avatar() {
        return destine_avatar;
    }

    public void setDestine_avatar(String destine_avatar) {
        this.destine_avatar = destine_avatar;
    }

    public String getDestine_id() {
        return destine_id;
    }

    public void setDestine_id(String destine_id) {
        this.destine_id = destine_id;
    }

    public String getDestine_nickname() {
        return destine_nickname;
    }

    public void setDestine_nickname(String destine_nickname) {
        this.destine_nickname = destine_nickname;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(int identityLevel) {
        this.identityLevel = identityLevel;
    }

    public String getIdentityDesc() {
        return identityDesc;
    }

    public void setIdentityDesc(String identityDesc) {
        this.identityDesc = identityDesc;
    }
}
