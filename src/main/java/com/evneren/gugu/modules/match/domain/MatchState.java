/*
 * Plain serializable holder for one match's current state, with a getter and setter per field and
 * a debug toString.
 */
package com.evneren.gugu.modules.match.domain;

import java.io.Serializable;

/**
 * 选美赛当前状体
 */

public class MatchState implements Serializable {
    private int match_id;//选美赛ID
    /**
     * The setter stores any int; nothing here limits the value to the listed states.
     */
    private int match_status;//状态 1常规状态 2复活赛 3公布名次 4新赛程
    private int author_id;//参赛作者ID
    private int rank;//组名
    private int group_num;//组别
    private int vote_num;//投票数
    /**
     * Kept as an int flag rather than a boolean, so callers compare against 0 or 1.
     */
    private int has_vote;//是否投票0未投票1已投票
    /**
     * Stored and returned unchanged; this class does no unit conversion or countdown.
     */
    private long time_diff;//时间差（秒、s）
    /**
     * Only carried through its getter and setter; toString leaves this field out.
     */
    private long http_time_interval;//http请求时候的标记
    private String match_name;//选美赛赛季名称

    public int getMatch_id() {
        return match_id;
    }

    public void setMatch_id(int match_id) {
        this.match_id = match_id;
    }

    public int getMatch_status() {
        return match_status;
    }

    public void setMatch_status(int match_status) {
        this.match_status = match_status;
    }

    public int getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(int author_id) {
        this.author_id = author_id;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getGroup_num() {
        return group_num;
    }

    public void setGroup_num(int group_num) {
        this.group_num = group_num;
    }

    public int getVote_num() {
        return vote_num;
    }

    public void setVote_num(int vote_num) {
        this.vote_num = vote_num;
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

    public void setTime_diff(long time_diff) {
        this.time_diff = time_diff;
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

    public void setMatch_name(String match_name) {
        this.match_name = match_name;
    }

    @Override
    public String toString() {
        // Lists every field except http_time_interval, so two states that differ only in that
        // marker print the same.
        return "MatchState{" +
                "match_id=" + match_id +
                ", match_status=" + match_status +
                ", author_id=" + author_id +
                ", rank=" + rank +
                ", group_num=" + group_num +
                ", vote_num=" + vote_num +
                ", has_vote=" + has_vote +
                ", time_diff=" + time_diff +
                ", match_name='" + match_name + '\'' +
                '}';
    }
}
