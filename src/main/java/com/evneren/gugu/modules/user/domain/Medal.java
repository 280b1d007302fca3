/*
 * Carries one medal record with its reward, user and identity data, as a Serializable object with
 * one getter and setter per field plus a toString. Gson maps most fields by their exact snake_case
 * names. identityLevel and identityDesc are renamed by annotation. userLevel has no annotation, so
 * it is read from a key spelled userLevel. Every numeric field is an int, so an absent key leaves
 * 0, while absent strings or objects leave null.
 */
package com.evneren.gugu.modules.user.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it and stops earlier serialized instances from loading.
 */
public class Medal implements Serializable {

    private int got_reward;
    private String avatar;
    private int res_value;
    private int res_type;
    /**
     * medal_id, type and level are independent ints; nothing here limits level to a range or ties
     * it to type.
     */
    private int medal_id;
    private int type;
    private int level;
    private String name;
    private String image;
    private int exp;
    /**
     * gems and got_gems are separate fields, and setting one never updates the other.
     */
    private int gems;
    private int got_medal;
    private int got_gems;
    private String content;
    private String user_id;
    private String nickname;
    /**
     * The five sized image strings are stored independently of image, with no fallback between
     * them, so an absent size stays null.
     */
    private String image_small_a;
    private String image_small_b;
    private String image_middle_a;
    private String image_middle_b;
    private String image_big_a;
    private int is_vip;
    /**
     * Gson reads and writes this field under identity_level, not under the field name.
     */
    @SerializedName("identity_level")
    private int identityLevel;
    @SerializedName("identity_desc")
    private String identityDesc;

    /**
     * Unlike the snake_case fields, this one has no annotation, so Gson uses the key userLevel; it
     * is also the one field left out of toString.
     */
    private UserLevel userLevel;

    public int getGot_reward() {
        return got_reward;
    }

    public void setGot_reward(int got_reward) {
        this.got_reward = got_reward;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getRes_value() {
        return res_value;
    }

    public void setRes_value(int res_value) {
        this.res_value = res_value;
    }

    public int getRes_type() {
        return res_type;
    }

    public void setRes_type(int res_type) {
        this.res_type = res_type;
    }

    public int getMedal_id() {
        return medal_id;
    }

    public void setMedal_id(int medal_id) {
        this.medal_id = medal_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getGot_medal() {
        return got_medal;
    }

    public void setGot_medal(int got_medal) {
        this.got_medal = got_medal;
    }

    public int getGot_gems() {
        return got_gems;
    }

    public void setGot_gems(int got_gems) {
        this.got_gems = got_gems;
    }

    public String getContent() {
        return content;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage_small_a() {
        return image_small_a;
    }

    public void setImage_small_a(String image_small_a) {
        this.image_small_a = image_small_a;
    }

    public String getImage_small_b() {
        return image_small_b;
    }

    public void setImage_small_b(String image_small_b) {
        this.image_small_b = image_small_b;
    }

    public String getImage_middle_a() {
        return image_middle_a;
    }

    public void setImage_middle_a(String image_middle_a) {
        this.image_middle_a = image_middle_a;
    }

    public String getImage_middle_b() {
        return image_middle_b;
    }

    public void setImage_middle_b(String image_middle_b) {
        this.image_middle_b = image_middle_b;
    }

    public String getImage_big_a() {
        return image_big_a;
    }

    public void setImage_big_a(String image_big_a) {
        this.image_big_a = image_big_a;
    }

    /**
     * Returns the stored reference, so edits made through it change this medal's userLevel.
     */
    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    /**
     * is_vip is an int, so callers compare it to numbers rather than testing it as a boolean.
     */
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

    /**
     * Lists every field except userLevel in a fixed order and quotes string values; a null string
     * prints inside the quotes, for example name='null'.
     */
    @Override
    public String toString() {
        return "Medal{" +
                "medal_id=" + medal_id +
                ", type=" + type +
                ", level=" + level +
                ", exp=" + exp +
                ", gems=" + gems +
                ", res_type=" + res_type +
                ", res_value=" + res_value +
                ", got_medal=" + got_medal +
                ", got_gems=" + got_gems +
                ", got_reward=" + got_reward +
                ", image='" + image + '\'' +
                ", content='" + content + '\'' +
                ", user_id='" + user_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", image_small_a='" + image_small_a + '\'' +
                ", image_small_b='" + image_small_b + '\'' +
                ", image_middle_a='" + image_middle_a + '\'' +
                ", image_middle_b='" + image_middle_b + '\'' +
                ", image_big_a='" + image_big_a + '\'' +
                ", is_vip=" + is_vip +
                ", identityLevel=" + identityLevel +
                ", identityDesc='" + identityDesc + '\'' +
                '}';
    }
}
