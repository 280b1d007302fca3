/*
 * Serializable record of one list entry: a long time difference, an integer status, a name, a
 * group count, a banner string and an id. Every field is read-only except time_diff, whose setter
 * lets callers replace it after the object is built.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;
import java.util.List;

public class MatchList implements Serializable {

    private long time_diff;
    private int status;
    private String match_name;
    private int group_num;
    private String banner;
    private int match_id;

    public long getTime_diff() {
        return time_diff;
    }

    public void setTime_diff(long time_diff) {
        this.time_diff = time_diff;
    }

    public int getStatus() {
        return status;
    }

    public String getMatch_name() {
        return match_name;
    }

    public int getGroup_num() {
        return group_num;
    }

    public String getBanner() {
        return banner;
    }

    public int getMatch_id() {
        return match_id;
    }
}
