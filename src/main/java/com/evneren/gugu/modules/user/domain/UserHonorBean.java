/*
 * Holds one honour of a user: its id, the kind of work that earned it (type), a match place for
 * medals (sp_type), its text and creation time, the ids of the user, group, comic and author
 * behind it, and the coins, gems and experience it rewards. All fields are plain values filled
 * from outside; this class only stores and returns them.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 用户荣誉
 */
public class UserHonorBean implements Serializable {

    // 荣誉id
    private int honor_id;
    // 1 漫画 3 回复 4 剧 5 影片
    private int type;
    // 比赛名次：1 金 2 银 3 铜
    private int sp_type;
    private String title;
    private String content;
    /**
     * created is a string, so its date format is whatever was stored.
     */
    private String created;
    private String user_id;
    /**
     * None of these ids is checked against type here; any of them may be null.
     */
    private String group_id;
    private String group_name;
    private String comic_id;
    private String author_id;
    /**
     * The three rewards are separate ints, so an honour can give any mix of coins, gems and
     * experience; each stays 0 when not set.
     */
    private int reward_coins;
    private int reward_gems;
    private int reward_exp;

    public int getHonor_id() {
        return honor_id;
    }

    public void setHonor_id(int honor_id) {
        this.honor_id = honor_id;
    }

    /**
     * Returns the raw code; codes other than those listed above pass through unchanged.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSp_type() {
        return sp_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getComic_id() {
        return comic_id;
    }

    public void setComic_id(String comic_id) {
        this.comic_id = comic_id;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public int getReward_coins() {
        return reward_coins;
    }

    public void setReward_coins(int reward_coins) {
        this.reward_coins = reward_coins;
    }

    public int getReward_gems() {
        return reward_gems;
    }

    public void setReward_gems(int reward_gems) {
        this.reward_gems = reward_gems;
    }

    public int getReward_exp() {
        return reward_exp;
    }

    public void setReward_exp(int reward_exp) {
        this.reward_exp = reward_exp;
    }
}
