/*
 * Holds one followed item as Gson reads it, with each obj_ key mapped onto a field and obj_extend
 * nested as a UserInfo carrying a VIP flag and a UserLevel.
 */
package com.evneren.gugu.modules.home.follower.followed.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

@Deprecated
public class FollowedVO {
    @SerializedName("obj_type")
    public int type; /* 关注类型 */

    @SerializedName("obj_id")
    public int id;/* 	关注的对象ID*/

    @SerializedName("obj_name")
    public String title;/* 	标题*/

    @SerializedName("obj_img")
    public String img;/* 	图标/头像*/

    @SerializedName("obj_desc")
    public String desc;/* 	描述*/

    @SerializedName("obj_time")
    public String time;/* 	时间*/

    @SerializedName("obj_unread_num")
    public String unreadCount;/* 	未读数量*/

    @SerializedName("obj_extend")
    public UserInfo userInfo;

    public class UserInfo{
        @SerializedName("is_vip")
        public int isVip;

        public UserLevel userLevel;
    }
}
