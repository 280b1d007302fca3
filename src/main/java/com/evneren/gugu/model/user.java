/*
 * Profile of a user as the server sends it: identity and contact details, a wallet of gems and
 * coins, profile text, notification and privacy switches, birthday parts, counts and level, and a
 * nested Constellation. The editable profile fields, the wallet, the switches and the birthday
 * parts have setters. The id, user_id, mobile, password, country, counts, level, birthday and
 * constellation can only be read.
 */
package com.evneren.gugu.model;

import java.io.Serializable;

public class user implements Serializable {
    private String language;
    private String nickname;
    private String avatar;
    /**
     * user_id and id are separate fields with separate getters, and nothing here ties them
     * together.
     */
    private String user_id;
    private String mobile;
    /**
     * gems and coins are ints with setters, so local code can change a balance in place without
     * rebuilding the object.
     */
    private int gems;
    private int coins;
    private String sex;
    private String location;
    private String intro;
    private String password;
    /**
     * The switches from comment_notify through hide_all_comics are strings, not booleans. The
     * class does not fix which text means on, so callers must compare against the values the
     * server uses.
     */
    private String comment_notify;
    private String favorite_notify;
    private String notify_sound_enabled;
    private String notify_sound;
    private String sfx;
    private String vibration;
    private String allow_favorite;
    private String hide_all_comics;
    /**
     * The birthday is held twice: as month, year and day ids that can be edited, and as a
     * read-only birthday string. Setting the ids does not update birthday.
     */
    private String month_id;
    private String year_id;
    private String day_id;
    private String id;
    private String country;
    /**
     * The counts mix types: comic_count is an int, while follows_count, fans_count and
     * favorite_count are strings that need parsing before any arithmetic.
     */
    private int comic_count;
    private String follows_count;
    private String fans_count;
    private int level;
    /**
     * has_follow is an int here but a string in TopicComic.Topic.
     */
    private int has_follow;
    private String birthday;
    /**
     * This field stays null unless something fills it, so check getConstellation before calling
     * getName on it.
     */
    private Constellation constellation;
    private String favorite_count;

    public String getLanguage() {
        return language;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getPassword() {
        return password;
    }

    public String getComment_notify() {
        return comment_notify;
    }

    public void setComment_notify(String comment_notify) {
        this.comment_notify = comment_notify;
    }

    public String getFavorite_notify() {
        return favorite_notify;
    }

    public String getNotify_sound_enabled() {
        return notify_sound_enabled;
    }

    public void setNotify_sound_enabled(String notify_sound_enabled) {
        this.notify_sound_enabled = notify_sound_enabled;
    }

    public String getNotify_sound() {
        return notify_sound;
    }

    public String getSfx() {
        return sfx;
    }

    public void setSfx(String sfx) {
        this.sfx = sfx;
    }

    public String getVibration() {
        return vibration;
    }

    public String getAllow_favorite() {
        return allow_favorite;
    }

    public void setAllow_favorite(String allow_favorite) {
        this.allow_favorite = allow_favorite;
    }

    public String getHide_all_comics() {
        return hide_all_comics;
    }

    public void setHide_all_comics(String hide_all_comics) {
        this.hide_all_comics = hide_all_comics;
    }

    public String getMonth_id() {
        return month_id;
    }

    public void setMonth_id(String month_id) {
        this.month_id = month_id;
    }

    public String getYear_id() {
        return year_id;
    }

    public void setYear_id(String year_id) {
        this.year_id = year_id;
    }

    public String getDay_id() {
        return day_id;
    }

    public void setDay_id(String day_id) {
        this.day_id = day_id;
    }

    public String getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public int getComic_count() {
        return comic_count;
    }

    public String getFollows_count() {
        return follows_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public int getLevel() {
        return level;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public String getBirthday() {
        return birthday;
    }

    public Constellation getConstellation() {
        return constellation;
    }

    public String getFavorite_count() {
        return favorite_count;
    }

    /** The user's star sign. */
    public static class Constellation implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
    }
}
