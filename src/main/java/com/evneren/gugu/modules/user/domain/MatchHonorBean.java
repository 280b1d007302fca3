/*
 * Holds one match honour: the rank reached, the match name, the share of entrants beaten, and the
 * id of the entered work. Values are stored as given, with no checks.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 比赛荣誉详情
 */
public class MatchHonorBean implements Serializable {

    // 名次
    private int match_rank;
    // 比赛名
    private String match_name;
    // 超过百分比
    private String percent;
    // 参赛作品id
    private String group_id;

    public int getMatch_rank() {
        return match_rank;
    }

    public void setMatch_rank(int match_rank) {
        this.match_rank = match_rank;
    }

    public String getMatch_name() {
        return match_name;
    }

    public void setMatch_name(String match_name) {
        this.match_name = match_name;
    }

    /**
     * Kept as text, so no number check is made on it.
     */
    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
