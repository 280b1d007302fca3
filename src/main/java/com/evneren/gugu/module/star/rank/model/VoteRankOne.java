/*
 * Bundles a vote time string, a rule image URL and one rank entry into one object.
 */
package com.evneren.gugu.module.star.rank.model;

import com.evneren.gugu.data.model.star.RoleVoteInfo;

public class VoteRankOne {
    public String voteTime;
    public String ruleImageUrl;
    public RoleVoteInfo.RankInfo rankInfo;

    /**
     * Leaves all three fields null, for callers that set them directly.
     */
    public VoteRankOne() {
    }

    public VoteRankOne(String voteTime, String ruleImageUrl, RoleVoteInfo.RankInfo rankInfo) {
        this.voteTime = voteTime;
        this.ruleImageUrl = ruleImageUrl;
        this.rankInfo = rankInfo;
    }
}
