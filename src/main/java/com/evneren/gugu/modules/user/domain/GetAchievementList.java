/*
 * Wraps a total_exp value with a list of AchievementInfo entries. The list reference is stored and
 * returned as given, so it is null until set.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 获取成就列表
 */
public class GetAchievementList implements Serializable {
    private int total_exp;
    private List<AchievementInfo> list;

    public int getTotal_exp() {
        return total_exp;
    }

    public void setTotal_exp(int total_exp) {
        this.total_exp = total_exp;
    }

    public List<AchievementInfo> getList() {
        return list;
    }

    public void setList(List<AchievementInfo> list) {
        this.list = list;
    }
}
