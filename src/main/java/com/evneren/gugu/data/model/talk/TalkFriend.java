/*
 * Gson model of one friend in a talk list: avatar, nickname, user id, identity text and level, and
 * online and VIP states sent as ints, not booleans.
 */
package com.evneren.gugu.data.model.talk;

import com.google.gson.annotations.SerializedName;

public class TalkFriend {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_desc")
    public String identityDesc;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("is_online_int")
    public int isOnlineInt;
    @SerializedName("is_vip_int")
    public int isVipInt;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("user_id")
    public String userId;
}
