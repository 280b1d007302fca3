/*
 * Wraps a list of UserInfo that the constructor stores by reference.
 */
package com.evneren.gugu.module.subscribe.data;

import com.evneren.gugu.data.model.cooperation.UserInfo;

import java.util.List;

/**
 * 推荐用户
 */
public class RecommendUser {
    public List<UserInfo> users;

    public RecommendUser(List<UserInfo> users) {
        this.users = users;
    }
}
