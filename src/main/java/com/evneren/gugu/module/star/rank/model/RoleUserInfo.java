/*
 * Copies the same six role fields from either a MyRoleInfo or a RankInfo, so data from both
 * sources ends up in one role type.
 */
package com.evneren.gugu.module.star.rank.model;

import com.evneren.gugu.data.model.star.RoleVoteInfo;

public class RoleUserInfo {
    public String roleId;
    public String roleName;
    public String introduceVideoUrl;
    public String bigRoleImageUrl;
    public int hasFreeCall;
    public int status;

    /**
     * A null item throws NullPointerException at the first field read; values are copied once, so
     * later reassignments on item do not reach this object.
     */
    public RoleUserInfo(RoleVoteInfo.MyRoleInfo item) {
        roleId = item.roleId;
        roleName = item.roleName;
        introduceVideoUrl = item.introduceVideoUrl;
        bigRoleImageUrl = item.bigRoleImageUrl;
        hasFreeCall = item.hasFreeCall;
        status = item.status;
    }

    public RoleUserInfo(RoleVoteInfo.RankInfo item) {
        roleId = item.roleId;
        roleName = item.roleName;
        introduceVideoUrl = item.introduceVideoUrl;
        bigRoleImageUrl = item.bigRoleImageUrl;
        hasFreeCall = item.hasFreeCall;
        status = item.status;
    }
}
