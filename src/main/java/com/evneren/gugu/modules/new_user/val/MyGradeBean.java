/*
 * Serializable holder for a user's grade: an is_vip flag, the current level, two more levels named
 * start and end, and a level description, each read and written through a plain getter and setter.
 */
package com.evneren.gugu.modules.new_user.val;

import com.evneren.gugu.data.model.user.UserLevel;

import java.io.Serializable;

public class MyGradeBean implements Serializable{

    /**
     * An int flag; nothing here limits which values it takes.
     */
    private int is_vip;
    private UserLevel userLevel;
    private UserLevel start;
    private UserLevel end;
    private String level_desc;

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public UserLevel getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(UserLevel userLevel) {
        this.userLevel = userLevel;
    }

    public UserLevel getStart() {
        return start;
    }

    public void setStart(UserLevel start) {
        this.start = start;
    }

    public UserLevel getEnd() {
        return end;
    }

    public void setEnd(UserLevel end) {
        this.end = end;
    }

    public String getLevel_desc() {
        return level_desc;
    }

    public void setLevel_desc(String level_desc) {
        this.level_desc = level_desc;
    }
}
