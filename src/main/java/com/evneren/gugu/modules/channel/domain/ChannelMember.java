package com.evneren.gugu.modules.channel.domain;

import java.io.Serializable;
import java.util.List;

public class ChannelMember implements Serializable {

    private int is_vip;
    private String avatar;
    private String nickname;
    private String userLevel;
    private int type;
    private String user_id;
    private String identityLevel;
    private int reward_num;
    private int audit_num;
    private int suc_recommend_num;
    private int suc_invite_num;
    private int counts;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getIdentityLevel() {
        return identityLevel;
    }

    public void setIdentityLevel(String identityLevel) {
        this.identityLevel = identityLevel;
    }

    public int getReward_num() {
        return reward_num;
    }

    public void setReward_num(int reward_num) {
        this.reward_num = reward_num;
    }

    public int getAudit_num() {
        return audit_num;
    }

    public void setAudit_num(int audit_num) {
        this.audit_num = audit_num;
    }

    public int getSuc_recommend_num() {
        return suc_recommend_num;
    }

    public void setSuc_recommend_num(int suc_recommend_num) {
        this.suc_recommend_num = suc_recommend_num;
    }

    public int getSuc_invite_num() {
        return suc_invite_num;
    }

    public void setSuc_invite_num(int suc_invite_num) {
        this.suc_invite_num = suc_invite_num;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }
}
