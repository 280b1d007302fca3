package com.evneren.gugu.data.model.match;

import com.google.gson.annotations.SerializedName;

public class MatchState {
    @SerializedName("group_num")
    public int group_num;
    @SerializedName("has_vote")
    public int has_vote;
    @SerializedName("http_time_interval")
    public long http_time_interval;
    @SerializedName("match_id")
    public int match_id;
    @SerializedName("match_name")
    public String match_name;
    @SerializedName("match_status")
    public int match_status;
    @SerializedName("rank")
    public int rank;
    @SerializedName("time_diff")
    public long time_diff;
    @SerializedName("vote_num")
    public boolean vote_num;

    public int getGroup_num() {
        return group_num;
    }

    public int getHas_vote() {
        return has_vote;
    }

    public long getHttp_time_interval() {
        return http_time_interval;
    }

    public int getMatch_id() {
        return match_id;
    }

    public String getMatch_name() {
        return match_name;
    }

    public int getMatch_status() {
        return match_status;
    }

    public int getRank() {
        return rank;
    }

    public long getTime_diff() {
        return time_diff;
    }

    public boolean getVote_num() {
        return vote_num;
    }

    public void setHas_vote(int has_vote) {
        this.has_vote = has_vote;
    }

    public void setHttp_time_interval(long http_time_interval) {
        this.http_time_interval = http_time_interval;
    }

    public boolean isNull() {
        // MANUAL
    }
}
