/*
 * Serializable club member with id, avatar, identity level, nickname and sex code; all fields are
 * read-only.
 */
package com.evneren.gugu.modules.club.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClubUser implements Serializable {
    private int user_id;
    private String avatar;
    /**
     * Gson reads this value from the key identity_level.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    private String nickname;
    private int sex;

    public int getUser_id() {
        return user_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }
}
