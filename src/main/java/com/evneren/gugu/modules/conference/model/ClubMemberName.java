/*
 * Holds one club member: avatar, VIP flag, identity level, nickname, user id and a list of
 * ClubSerials. Only showMore can be changed through this class; every other field is read-only
 * here.
 */
package com.evneren.gugu.modules.conference.model;

import java.util.List;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClubMemberName implements Serializable {
    private String avatar;
    private int is_vip;
    /**
     * Gson reads this field from the JSON key identity_level, so renaming the Java field keeps the
     * wire name unchanged.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    private String nickname;
    /**
     * This is the single field with a setter, so it can be flipped after the object is built.
     */
    private boolean showMore;
    private String user_id;
    private List<ClubSerials> list;

    public String getAvatar() {
        return avatar;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public String getUser_id() {
        return user_id;
    }

    public List<ClubSerials> getList() {
        return list;
    }
}
