/*
 * Gson model for one user in the search response's "user_list"; fields without SerializedName must
 * match the JSON keys exactly.
 */
package com.evneren.gugu.module.search.friend;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class ChatSearchUserVal {
    public String user_id;                     //用户ID
    public String nickname;                    //昵称
    @SerializedName("identity_level")
    public int identityLevel;                  //身份等级
    public UserLevel userLevel;             //用户等级

    public String avatar;                      //头像

    public String work_num;                    //作品数
    public String fans_num;                    //粉丝数

    @SerializedName("identity_desc")
    public String identityDesc;
    public int is_vip;
    /**
     * ChatSearchFriendItem styles 0 as a greeting button, 1 and 2 as grey text, and hides the
     * label for any other value.
     */
    public int friend_status;// 0, 能打招呼 1，等待对方添加 2，已是好友
    public int has_follow;
}
