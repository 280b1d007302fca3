/*
 * Holds one SupportInfo reference given to its constructor; it may be null, since nothing checks
 * it.
 */
package com.evneren.gugu.module.star.rank.model;

import com.evneren.gugu.data.model.star.RoleVoteInfo;

public class StarRegimentOne {
    public RoleVoteInfo.SupportInfo supportInfo;

    public StarRegimentOne(RoleVoteInfo.SupportInfo supportInfo) {
        this.supportInfo = supportInfo;
    }
}
