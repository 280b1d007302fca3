/*
 * Serializable holder that pairs a user profile with a follow flag and three counters for that
 * user; values are stored and returned through plain accessors, with no validation or derived
 * state.
 */
package com.evneren.gugu.common.model.home;

import com.evneren.gugu.common.model.user;

import java.io.Serializable;

public class UserInfo implements Serializable {

    /**
     * has_follow : 1
     * comic_count : 2
     * follows_count : 0
     * fans_count : 0
     */

    private user profile;
    /**
     * Only sample values are documented; the ints default to 0 and profile to null until their
     * setters run, so getProfile can return null.
     */
    private int has_follow;
    private int comic_count;
    private int follows_count;
    private int fans_count;

    public user getProfile() {
        return profile;
    }

    public void setProfile(user profile) {
        this.profile = profile;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(int has_follow) {
        this.has_follow = has_follow;
    }

    public int getComic_count() {
        return comic_count;
    }

    public void setComic_count(int comic_count) {
        this.comic_count = comic_count;
    }

    public int getFollows_count() {
        return follows_count;
    }

    public void setFollows_count(int follows_count) {
        this.follows_count = follows_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public void setFans_count(int fans_count) {
        this.fans_count = fans_count;
    }
}
