/*
 * Holds a group record read from JSON by field name: the user id, name, nickname, group id, vote
 * status and apply flag, all read-only.
 */
package com.evneren.gugu.modules.serials.domain;

import com.evneren.gugu.modules.match.domain.MatchState;

import java.io.Serializable;
import java.util.List;

public class SerialGroupInfo implements Serializable {

    private String user_id;
    private String name;
    /**
     * vote_status is deserialized straight into the MatchState type rather than kept as a raw
     * value.
     */
    private MatchState vote_status;
    private int can_apply;
    private String nickname;
    private String group_id;

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public MatchState getVote_status() {
        return vote_status;
    }

    public int getCan_apply() {
        return can_apply;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGroup_id() {
        return group_id;
    }
}
