/*
 * Describes one card pool as Gson reads it from the server: its identity, its status and red-dot
 * timestamps, free and VIP draw rules, name, description, posters, rewards, card list and draw
 * costs. The nested Poster and NewCard types hold list elements. The static cloneTo helper
 * deep-copies any Serializable object graph by writing it to a byte array with Java serialization
 * and reading it back. Fields without @SerializedName, such as isSelect and freeRedDot, use their
 * Java names as JSON keys under Gson's default naming.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

public class CardPoolInfo implements Serializable {
    private static final long serialVersionUID = 3604559476784517023L;

    /**
     * 卡池id
     */
    @SerializedName("pool_id")
    public String id;

    /**
     * 卡池状态
     */
    @SerializedName("pool_status_new")
    public int status;

    /**
     * 红点时间
     */
    @SerializedName("pool_status_new_time")
    public long redDot;

    /**
     * 是否允许免费使用
     * 0-未启用免费
     * 1-允许免费使用
     */
    @SerializedName("allow_free")
    public int allowFree;

    /**
     * 免费抽时间间隔数，单位h
     */
    @SerializedName("vip_free_play")
    public int vipFreePlay;

    /**
     * 是否开启红点时间
     * 0-关闭
     * 1-开启
     */
    @SerializedName("pool_status_ground")
    public int cardNewStatus;

    /**
     * 新角色信息更新时间
     */
    @SerializedName("pool_status_ground_time")
    public long cardNewTimeDot;

    /**
     * 卡池名称
     */
    @SerializedName("pool_name")
    public String name;

    /**
     * 卡池描述
     */
    @SerializedName("pool_desc_pr")
    public String desc;

      /**
     * 卡池海报
     */
    @SerializedName("pool_poster")
    public List<Poster> posters;

    /**
     * 是否开启小红点
     */
    public boolean freeRedDot;

    /**
     * This is an inner, non-static class, so each poster keeps a reference to the enclosing
     * CardPoolInfo, and Java serialization writes that outer pool along with it.
     */
    public class Poster implements Serializable {
        private static final long serialVersionUID = 3010201072704418602L;
        /**
         * 海报地址
         */
        @SerializedName("poster")
        public String poster;
    }

    /**
     * 奖励
     */
    @SerializedName("award_str")
    public String awardDesc;

    /**
     * 是否允许vip免费使用
     * 0-不允许
     * 1-允许
     */
    @SerializedName("allow_vip")
    public int allowVip;

    /**
     * 是否已经保底
     * 0-未保底
     * 1-已保底
     */

    @SerializedName("is_SR")
    public int isSR;

    /**
     * 是否附赠
     * 0-不附赠
     * 1-附赠
     */
    @SerializedName("is_largess")
    public int isLargess;

    /**
     * 卡池类型
     * 0-固定卡池
     * 1-限时卡池
     */
    @SerializedName("pool_type")
    public int type;

    /**
     * 角色卡的种类
     */
    @SerializedName("ground_card_list")
    public List<NewCard> cards;

    /**
     * The type is nested in CardPoolListInfo. It must be Serializable too, or cloneTo and any Java
     * serialization of a pool fail.
     */
    @SerializedName("new_cards")
    public CardPoolListInfo.NewCards newCards;

    /**
     * 是否选中
     */
    public boolean isSelect;

    /**
     * 角色海报
     */
    @SerializedName("pool_role_avatar")
    public String roleAvatar;

    /**
     * 抽卡费用
     */
    @SerializedName("cost")
    public List<CardPoolDrawType> cost;


    /**
     * This is also an inner class. For example, a card_level of 3 gives level 3, and owned is 1
     * when the user has the card and 0 when they do not.
     */
    public class NewCard implements Serializable {

        private static final long serialVersionUID = 1554080919657211805L;
        //角色卡id
        @SerializedName("card_id")
        public String id;
        //角色卡名称
        @SerializedName("card_name")
        public String name;
        //发光个数
        @SerializedName("card_level")
        public int level;
        //角色卡描述
        @SerializedName("desc")
        public String desc;
        //角色卡图片
        @SerializedName("card_image_url")
        public String image;
        //是否拥有 0为没有1 拥有
        @SerializedName("owned")
        public int owned;

    }



    /**
     * 深克隆
     */
    public static <T> T cloneTo(T data) throws RuntimeException {
        // Round trip: the data is serialized into memory, then a fresh graph is deserialized from
        // those bytes, so the copy shares no mutable objects with the original. A null input comes
        // back as null. Every reachable object must be Serializable, and transient fields come
        // back at their defaults.
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        ObjectInputStream in = null;
        try {
            out = new ObjectOutputStream(byteOut);
            out.writeObject(data);
            out.flush();

            in = new ObjectInputStream(new ByteArrayInputStream(byteOut.toByteArray()));
            // Unchecked cast: the result has the runtime class of data, so it matches T for
            // whatever value was passed in.
            return (T) in.readObject();
        } catch (Exception e) {
            // Any failure, such as NotSerializableException or ClassNotFoundException, is rethrown
            // unchecked with the original cause kept.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed in finally, whether the copy succeeded or not. Each stream
            // is null if its construction was never reached.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

}
