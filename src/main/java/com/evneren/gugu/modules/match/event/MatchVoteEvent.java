/*
 * Event carrying a result type and the id of the voted work; CMATCH_VOTE_SUCCESS is its one
 * defined type.
 */
package com.evneren.gugu.modules.match.event;

/**
 * 参赛作品投票 所用Event
 */

public class MatchVoteEvent {


    public static final int CMATCH_VOTE_SUCCESS = 1;

    public int type;
    public String groupId;
    public MatchVoteEvent(int type,String id) {

        this.type = type;
        this.groupId = id;
    }
}
