package com.evneren.gugu.modules.serials.domain;

import java.io.Serializable;
import java.util.List;

public class SerialGroupInfo implements Serializable {

    private String user_id;
    private String name;
    private MatchState vote_status;
    private int can_apply;
    private String nickname;
    private String group_id;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MatchState getVote_status() {
        return vote_status;
    }

    public void setVote_status(MatchState vote_status) {
        this.vote_status = vote_status;
    }

    public int getCan_apply() {
        return can_apply;
    }

    public void setCan_apply(int can_apply) {
        this.can_apply = can_apply;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }
}
