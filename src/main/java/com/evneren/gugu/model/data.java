package com.evneren.gugu.model;

import java.io.Serializable;
import java.util.List;

public class data implements Serializable {
    //@@data
    private Achievements achievements;
    private String chuman_day;
    private int day_num;
    private int has_follow;
    private String follows_count;
    private String fans_count;
    private UserProfile profile;
    private String comments;
    private int count;

    public Achievements getAchievements() {
        return achievements;
    }

    public String getChuman_day() {
        return chuman_day;
    }

    public int getDay_num() {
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

    public UserProfile getProfile() {
        return profile;
    }

    public String getComments() {
        return comments;
    }

    public int getCount() {
        return count;
    }
    //@@end data
}
