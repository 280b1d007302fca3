/*
 * Wraps a list of rank entries in a holder object, keeping the given list reference as is.
 */
package com.evneren.gugu.module.star.rank.model;

import com.evneren.gugu.data.model.star.RoleVoteInfo;

import java.util.List;

public class RanksList {
    public List<RoleVoteInfo.RankInfo> list;
    public RanksList(List<RoleVoteInfo.RankInfo> list) {
        this.list = list;
    }
}
