/*
 * Holds one ranking row as parsed by Gson: the row's rank, the viewer's own rank, and the user's
 * id, name, avatar, self flag, and gem and coin totals.
 */
package com.evneren.gugu.modules.serials.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RewardListData implements Serializable {

    /**
     * SerializedName maps the JSON keys my_rank_num and rank_num onto camel-case fields. The other
     * fields rely on their names matching the JSON keys exactly.
     */
    @SerializedName("my_rank_num")
    private int myRankNum;
    @SerializedName("rank_num")
    private int rankNum;
    private String avatar;
    private int is_self;
    private String user_name;
    /**
     * gems and coins arrive as strings, not numbers, so callers must parse them before doing any
     * arithmetic.
     */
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

    public int getIs_self() {
        return is_self;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getGems() {
        return gems;
    }

    public String getCoins() {
        return coins;
    }

    public int getUser_id() {
        return user_id;
    }
}
