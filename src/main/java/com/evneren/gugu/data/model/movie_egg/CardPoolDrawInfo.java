/*
 * Gson-mapped result of a card-pool draw: the cards won, the next free-draw time and free flag,
 * the experience gained and held, level thresholds, extra gifts and the user's draw info. The
 * nested ExpInfo, Level and DrawGift types hold the sub-objects. Every type reachable from these
 * fields must be Serializable for Java serialization of a result to succeed.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CardPoolDrawInfo implements Serializable {

    /**
     * 奖励卡片列表
     */
    @SerializedName("draw_award_list")
    public List<Card> awardList;
    /**
     * 下次免费抽的时间
     */
    @SerializedName("coin_last_time")
    public long lastTime;
    /**
     * 是否免费
     */
    @SerializedName("coin_is_free")
    public int coinFree;
    /**
     * 经验值
     */
    @SerializedName("exp_info")
    public ExpInfo expInfo;
    /**
     * 等级列表
     */
    @SerializedName("level_list")
    public List<Level> levels;
    /**
     * 奖励列表
     */
    @SerializedName("draw_gift")
    public List<DrawGift> giftList;
    /**
     * 用户抽卡
     */
    @SerializedName("user_info")
    public CardUserInfo userInfo;

    /**
     * This is a non-static inner class, so each instance carries a hidden reference to its
     * enclosing CardPoolDrawInfo, and Java serialization writes that outer object too.
     */
    public class ExpInfo implements Serializable {

        /**
         * 经验
         */
        @SerializedName("draw_exp")
        public int exp;
        /**
         * 总经验
         */
        @SerializedName("user_own_exp")
        public int totalExp;
        private static final long serialVersionUID = 2349024315817613796L;
    }

    /**
     * Each entry pairs a level number with its experience value. Levels arrive as a list, in
     * whatever order the server sends them.
     */
    public class Level implements Serializable {
        /**
         * 等级经验
         */
        @SerializedName("exp")
        public int exp;
        /**
         * 等级
         */
        @SerializedName("level")
        public int level;
        private static final long serialVersionUID = -76160563615331871L;
    }

    /**
     * This is a static nested class, so it can be created without an enclosing CardPoolDrawInfo,
     * unlike ExpInfo and Level.
     */
    public static class DrawGift implements Serializable {
        /**
         * 奖励类型
         */
        @SerializedName("type")
        public int type;
        /**
         * 奖励名称
         */
        @SerializedName("name")
        public String name;
        /**
         * 数量
         */
        @SerializedName("num")
        public int num;
        private static final long serialVersionUID = 6968179817503337482L;
    }
    private static final long serialVersionUID = -7048264446787829497L;

}
