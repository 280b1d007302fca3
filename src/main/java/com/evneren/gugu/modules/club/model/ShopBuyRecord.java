/*
 * Describes one club shop purchase. It holds the buyer's id, name and avatar, the activity the
 * purchase added, the gold and diamond it cost, a description and a short date. It also holds the
 * buyer's level, VIP flag and identity. Gson maps the snake_case fields by their names, and
 * identityLevel and identityDesc take their values from identity_level and identity_desc through
 * @SerializedName.
 */
package com.evneren.gugu.modules.club.model;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class ShopBuyRecord implements Serializable {

    private String user_id;

    private String user_name;

    private String user_avatar;

    /**
     * 产生的活跃度 如  +0
     */
    private int active_consume;

    /**
     * 金币消费
     */
    private int gold_consume;

    /**
     * 钻石消费
     */
    private int diamond_consume;

    /**
     * 内容描述
     */
    private String content;

    /**
     * 时间  如   07-02
     */
    private String time_format;

    /**
     * 用户等级
     */
    private int level;

    /**
     * A structured level kept alongside the plain int level; they are separate fields, and nothing
     * here keeps them in step. With no annotation, its JSON key is the field name userLevel.
     */
    private UserLevel userLevel;

    /**
     * Kept as a raw int, with no boolean accessor.
     */
    private int is_vip;

    /**
     * 身份等级
     */
    @SerializedName("identity_level")
    private int identityLevel;

    /**
     * 身份说明
     */
    @SerializedName("identity_desc")
    private String identityDesc;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    /**
     * Activity is stored as an int, so a sign like the plus in its comment's example is not stored
     * and has to be added when formatting.
     */
    public int getActive_consume() {
        return active_consume;
    }

    public void setActive_consume(int active_consume) {
        this.active_consume = active_consume;
    }

    public int getGold_consume() {
        return gold_consume;
    }

    public void setGold_consume(int gold_consume) {
        this.gold_consume = gold_consume;
    }

    public int getDiamond_consume() {
        return diamond_consume;
    }

    public void setDiamond_consume(int diamond_consume) {
        this.diamond_consume = diamond_consume;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime_format() {
        return time_format;
    }

    public void setTime_format(String time_format) {
        this.time_format = time_format;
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
