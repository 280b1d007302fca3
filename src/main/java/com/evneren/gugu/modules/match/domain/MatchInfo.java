/*
 * Serializable entity for one match: its id, status code, group count, a group id, banner image,
 * name, description, a time difference and a join flag. Only getters and setters act on the
 * fields, so any check on the status codes or on time_diff happens in the caller. group_num is
 * kept as a String while group_id and the other counters are ints, and time_diff is a long.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;

/**
 * 活动信息实体
 */
public class MatchInfo implements Serializable {
    /** match_id	*/
    private int match_id;

    /** status	*/
    private int status; // 1=活动上架，2=停止投票，3=活动下架

    /** group_num	*/
    private String group_num;

    /** group_id	*/
    private int group_id;

    /** banner	*/
    private String banner; //海报

    /** match_name	*/
    private String match_name; // 活动名称

    /** desc	*/
    private String desc; // 活动介绍

    /** time_diff	*/
    private long time_diff;

    /** has_join	*/
    private int has_join;

    public int getMatch_id() {
        return match_id;
    }

    public void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    /**
     * Returns the raw status code; nothing here limits it to the three values listed on the field.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroup_num() {
        return group_num;
    }

    public void setGroup_num(String group_num) {
        this.group_num = group_num;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getMatch_name() {
        return match_name;
    }

    public void setMatch_name(String match_name) {
        this.match_name = match_name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getTime_diff() {
        return time_diff;
    }

    public void setTime_diff(long time_diff) {
        this.time_diff = time_diff;
    }

    /**
     * An int flag rather than a boolean, so an unset value reads as 0.
     */
    public int getHas_join() {
        return has_join;
    }

    public void setHas_join(int has_join) {
        this.has_join = has_join;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    @Override
    public String toString() {
        // Prints id, status, group_num, banner, name, description and time_diff.
        return "MatchInfoData{" +
                "match_id=" + match_id +
                ", status=" + status +
                ", group_num=" + group_num +
                ", banner='" + banner + '\'' +
                ", match_name='" + match_name + '\'' +
                ", desc='" + desc + '\'' +
                ", time_diff=" + time_diff +
                '}';
    }
}
