/*
 * Wraps a list of the user's role entries in a holder, keeping the given list reference as is.
 */
package com.evneren.gugu.module.star.rank.model;

import com.evneren.gugu.data.model.star.RoleVoteInfo;

import java.util.List;

public class RolesList {
    public List<RoleVoteInfo.MyRoleInfo> list;
    public RolesList(List<RoleVoteInfo.MyRoleInfo> list) {
        this.list = list;
    }
}
