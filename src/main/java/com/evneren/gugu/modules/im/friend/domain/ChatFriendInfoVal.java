/*
 * Gson model of one friend's profile, filled by ChatGetFriendInfoApi. Fields without
 * @SerializedName bind to JSON keys of the same name: userLevel reads a key spelled userLevel,
 * while identityLevel reads identity_level.
 */
package com.evneren.gugu.modules.im.friend.domain;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class ChatFriendInfoVal {
    public String user_id;
    public String avatar;
    public String nickname;
    public int tag;
    public int no_remind;//是否消息免打扰(1:是 0:否)
    public int in_black;//是否已在黑名单0没有1有

    public int is_friend;//是否好友

    public int is_vip;  //用户是否vip  1:vip
    public UserLevel userLevel;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
}
