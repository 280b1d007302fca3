/*
 * Holds one day's fortune reading for a user and their best-matched partner. It carries the
 * partner's identity and two int status flags, along with text fields for the match reason,
 * guidance, dos and don'ts, the date and a lucky item. Every field has a plain getter and setter,
 * and toString writes out all of them.
 */
package com.evneren.gugu.module.lottery.data;

/**
 * Field names stay in snake_case with no annotations, so any name-based mapping must use keys
 * spelled exactly like these fields.
 */
public class LuckData {
    private String cause;// 最佳配对原因
    private String constellation;// 星座
    private String destine_avatar;// 配对头像
    private String destine_id;// 配对ID
    private String destine_nickname;// 配对昵称
    /**
     * Kept as an int rather than a boolean. Nothing in this class limits it to particular values.
     */
    private int has_follow;// 是否已关注此伴侣
    /**
     * Also an int flag with no range check. Compare it the same way as has_follow.
     */
    private int has_unlock;// 是否解锁此伴侣
    private String health;// 健康指南
    private String love;// 恋爱指南
    private String narrate;// 旁白
    private String suitable;// 今日适合
    private String summary;// 当前日期
    private String treasure;// 幸运物品
    private String unsuitable;// 今日不适合

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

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

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public int getHas_unlock() {
        return has_unlock;
    }

    public void setHas_unlock(int has_unlock) {
        this.has_unlock = has_unlock;
    }

    public String getHealth() {
        return health;
    }

    public void setHealth(String health) {
        this.health = health;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getNarrate() {
        return narrate;
    }

    public void setNarrate(String narrate) {
        this.narrate = narrate;
    }

    public String getSuitable() {
        return suitable;
    }

    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTreasure() {
        return treasure;
    }

    public void setTreasure(String treasure) {
        this.treasure = treasure;
    }

    public String getUnsuitable() {
        return unsuitable;
    }

    public void setUnsuitable(String unsuitable) {
        this.unsuitable = unsuitable;
    }

    @Override
    public String toString() {
        // Each string is wrapped in single quotes and the two int flags are printed bare. A null
        // string prints as the word null inside the quotes, for example cause='null'.
        return "LuckData{" +
                "cause='" + cause + '\'' +
                ", constellation='" + constellation + '\'' +
                ", destine_avatar='" + destine_avatar + '\'' +
                ", destine_id='" + destine_id + '\'' +
                ", destine_nickname='" + destine_nickname + '\'' +
                ", has_follow=" + has_follow +
                ", has_unlock=" + has_unlock +
                ", health='" + health + '\'' +
                ", love='" + love + '\'' +
                ", narrate='" + narrate + '\'' +
                ", suitable='" + suitable + '\'' +
                ", summary='" + summary + '\'' +
                ", treasure='" + treasure + '\'' +
                ", unsuitable='" + unsuitable + '\'' +
                '}';
    }
}
