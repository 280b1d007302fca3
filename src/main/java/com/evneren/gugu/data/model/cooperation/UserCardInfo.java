/*
 * A Gson-mapped user card combining user fields, a nested UserLevel and a nested CardInfo, with
 * helpers that turn int flags into booleans.
 */
package com.evneren.gugu.data.model.cooperation;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class UserCardInfo {
    //用户
    @SerializedName("user_id")
    public String     userId;//用户id
    @SerializedName("nickname")
    public String     nickname;//用户昵称
    @SerializedName("avatar")
    public String     avatar;//用户头像
    @SerializedName("is_vip")
    public int        isVipInt;//是否是vip
    @SerializedName( "is_friend" )
    public int        isFriendInt;//是否是好友
    @SerializedName("has_follow")
    public int        hasFollowInt;//是否关注用户
    @SerializedName("identity_level")
    public int        identityLevel;//身份级别:1画师，2编辑，3站长，5城市站长
    @SerializedName("identity_desc")
    public String     identityDesc;//身份描述
    /**
     * The key is the camelCase userLevel, unlike the snake_case keys around it.
     */
    @SerializedName("userLevel")
    public UserLevel userLevel;// 用户等级  包含name和 level

    //卡片信息
    @SerializedName("card_info")
    public CardInfo cardInfo;//角色卡信息

    /**
     * Only the exact value 1 gives true. Any other number or a missing key gives false, and the
     * same holds for isFriend and hasFollow.
     */
    public boolean isVip() {
        return isVipInt == 1;
    }
    public boolean isFriend() {return isFriendInt == 1; }
    public boolean hasFollow() {
        return hasFollowInt == 1;
    }



    /**
     * A user card counts as absent when userId is null, empty or "0".
     */
    public boolean isNull() {
        return TextUtils.isEmpty(userId) || TextUtils.equals("0", userId);
    }
}
