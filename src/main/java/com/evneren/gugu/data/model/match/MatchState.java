package com.evneren.gugu.data.model.match;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A contest's current state.
 */
public class MatchState implements Serializable {
    private int match_id;//选美赛ID
    private int match_status;//状态 1常规状态 2复活赛 3公布名次 4新赛程
    private int rank;//组名
    private int group_num;//组别
    private int vote_num;//投票数
    private int has_vote;//是否投票0未投票1已投票
    private long time_diff;//时间差（秒、s）
    private long http_time_interval;//http请求时候的标记
    private String match_name;//选美赛赛季名称

    public int getMatch_id() {
        return match_id;
    }

    public int getMatch_status() {
        return match_status;
    }

    public int getRank() {
        return rank;
    }

    public int getGroup_num() {
        return group_num;
    }

    public int getVote_num() {
        return vote_num;
    }

    public int getHas_vote() {
        return has_vote;
    }

    public void setHas_vote(int has_vote) {
        this.has_vote = has_vote;
    }

    public long getTime_diff() {
        return time_diff;
    }

    public void setHttp_time_interval(long http_time_interval) {
        this.http_time_interval = http_time_interval;
    }

    public long getHttp_time_interval() {
        return http_time_interval;
    }

    public String getMatch_name() {
        return match_name;
    }

    /**
     * True when the work takes part in no contest: no contest id, no state and no name.
     */
    public boolean isNull() {
        return match_id == 0 && match_status == 0 && TextUtils.isEmpty(match_name);
    }
}
