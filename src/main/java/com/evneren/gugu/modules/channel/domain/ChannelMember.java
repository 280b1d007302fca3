/*
 * Channel member entry: profile data (avatar, nickname, UserLevel, is_vip), an identity level, an
 * int type, and per-member counts of rewards, audits, successful recommendations and successful
 * invites, plus a separate counts value. Two fields are read by Gson under snake-case keys through
 * @SerializedName; the others keep their own names as keys.
 */
package com.evneren.gugu.modules.channel.domain;

import com.evneren.gugu.data.model.user.UserLevel;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChannelMember implements Serializable {

    private int is_vip;
    private String avatar;
    private String nickname;
    /**
     * Gson reads the key user_level into this camel-case field; the field can be renamed, but the
     * annotation must keep that key.
     */
    @SerializedName("user_level")
    private UserLevel userLevel;
    private int type;
    private String user_id;
    /**
     * Same mapping for the key identity_level; it reads 0 when the key is absent.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    private int reward_num;
    private int audit_num;
    private int suc_recommend_num;
    private int suc_invite_num;
    private int counts;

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

    public int getType() {
        return type;
    }

    /**
     * type and counts are the only fields with setters, so they are the two values a caller can
     * change in place after the member is loaded.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public int getIdentityLevel() {
        return identityLevel;
    }

    public int getReward_num() {
        return reward_num;
    }

    public int getAudit_num() {
        return audit_num;
    }

    public int getSuc_recommend_num() {
        return suc_recommend_num;
    }

    public int getSuc_invite_num() {
        return suc_invite_num;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
