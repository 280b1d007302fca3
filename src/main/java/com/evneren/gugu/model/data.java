package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class data implements Serializable {
    //@@data
    private user profile;
    private List<accounts> accounts;
    private achievements achievements;
    private String chuman_day;
    private String day_num;
    private int has_follow;
    private String follows_count;
    private String fans_count;
    private List<comment> comments;
    private List<Alerts> alerts;
    private String count;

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
    //@@end data
}
