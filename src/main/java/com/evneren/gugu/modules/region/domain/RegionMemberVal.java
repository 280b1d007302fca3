/*
 * One region member with profile, role type (owner, admin, regular user) and follow, official,
 * super-admin and VIP flags; RegionPostVal uses it as a post's author.
 */
package com.evneren.gugu.modules.region.domain;

import com.evneren.gugu.data.model.user.UserLevel;

/**
 * 区站成员
 */
public class RegionMemberVal {

    public String user_id;
    public String nickname;
    //用户头像地址
    public String avatar;
    //1站长;2管理员;3普通用户
    public int type;
    //用户等级信息：icon_url 等级标签；level 等级（int）；level_title 等级名
    public UserLevel userLevel;
    public int has_follow;
    public int is_official;
    //1超级管理员;0非超级管理员
    public int is_super_admin;
    //是否会员：0=否；1=是
    public int is_vip;


}
