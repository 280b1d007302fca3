/*
 * Models a member as listed in a region: id, nickname and avatar, with integer flags for official,
 * VIP, follow and super-admin status. It also holds a role type, a UserLevel object, and an
 * in-region identity level and name that Gson maps from snake-case keys.
 */
package com.evneren.gugu.module.post.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class RegionMemberVal {
    public String user_id;
    public String nickname;
    public String avatar;
    public int is_official;
    public int is_vip;
    public int has_follow;
    public int type; //0：普通用户(剔除重复元素时，优先算作普通用户) 1 : 创建人 2 : 普通管理员;3 : 漫小编
    public UserLevel userLevel;
    /**
     * 同盟内身份等级
     * 4 : 获得话题创建权限,
     * 5 : 获得话题社区创建权限,
     * 6 : 获得科普社区创建权限
     */
    @SerializedName("identity_level") public int identityLevel;
    /**
     * 同盟内身份名称
     */
    @SerializedName("identity_desc") public String identityDesc;
    /**
     * 是否超管
     */
    public int is_super_admin;
}
