package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;
import java.util.List;

public class RewardListData implements Serializable {

    private int myRankNum;
    private int rankNum;
    private String avatar;
    private int is_self;
    private String user_name;
    private String gems;
    private String coins;
    private int user_id;

    public int getMyRankNum() {
        return myRankNum;
    }

    public void setMyRankNum(int myRankNum) {
        this.myRankNum = myRankNum;
    }

    public int getRankNum() {
        return rankNum;
    }

    public void setRankNum(int rankNum) {
        this.rankNum = rankNum;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getIs_self() {
        return is_self;
    }

    public void setIs_self(int is_self) {
        this.is_self = is_self;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getGems() {
        return gems;
    }

    public void setGems(String gems) {
        this.gems = gems;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
