/*
 * Gathers many payload fields in one object: a profile, accounts, achievements, follow and fan
 * lists and counts, comments, alerts, items, comics and news. Each field has a getter and no
 * setter. No field is initialised, so a list stays null unless the incoming data fills it, and
 * callers must check before iterating. Counts such as follows_count, fans_count, day_num and count
 * are strings, while has_follow is an int.
 */
package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class data implements Serializable {
    /**
     * profile and the entries of fans and follow_list all share the user type.
     */
    private user profile;
    private List<accounts> accounts;
    private achievements achievements;
    private String chuman_day;
    private String day_num;
    private int has_follow;
    private String follows_count;
    private String fans_count;
    /**
     * Holds comment objects, the same type that comics uses for its two comment lists.
     */
    private List<comment> comments;
    private List<Alerts> alerts;
    private String count;
    private String comment_id;
    private List<user> fans;
    private List<user> follow_list;
    private String error_code;
    private List<shop> item_list;
    private List<comics> comics;
    private List<news> news;

    public user getProfile() {
        return profile;
    }

    public List<accounts> getAccounts() {
        return accounts;
    }

    public achievements getAchievements() {
        return achievements;
    }

    public String getChuman_day() {
        return chuman_day;
    }

    public String getDay_num() {
        return day_num;
    }

    public int getHas_follow() {
        return has_follow;
    }

    public String getFollows_count() {
        return follows_count;
    }

    public String getFans_count() {
        return fans_count;
    }

    public List<comment> getComments() {
        return comments;
    }

    public List<Alerts> getAlerts() {
        return alerts;
    }

    public String getCount() {
        return count;
    }

    public String getComment_id() {
        return comment_id;
    }

    public List<user> getFans() {
        return fans;
    }

    public List<user> getFollow_list() {
        return follow_list;
    }

    public String getError_code() {
        return error_code;
    }

    public List<shop> getItem_list() {
        return item_list;
    }

    public List<comics> getComics() {
        return comics;
    }

    public List<news> getNews() {
        return news;
    }
}
