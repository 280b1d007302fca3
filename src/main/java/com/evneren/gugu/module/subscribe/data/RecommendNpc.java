/*
 * Holds a title and a list of UserInfo, both set once by the constructor.
 */
package com.evneren.gugu.module.subscribe.data;

import com.evneren.gugu.data.model.cooperation.UserInfo;

import java.util.List;

/**
 * 推荐达人NPC
 */
public class RecommendNpc {
    public String title;
    public List<UserInfo> users;

    /**
     * Stores the given list reference itself, so later changes to that list show through this
     * object.
     */
    public RecommendNpc(String title, List<UserInfo> users) {
        this.title = title;
        this.users = users;
    }
}
