/*
 * Gson model of one user's card: profile fields, follow and fan counts, int flags and fan group
 * title. userLevel is read from the camelCase key userLevel, unlike the snake_case keys used
 * elsewhere.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class LiveUserCard {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("sex")
    public int sex;
    @SerializedName("intro")
    public String intro;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("age")
    public int age;
    @SerializedName("follow_num")
    public int followNum;
    /**
     * fans_num and fan_total are separate keys, kept in the separate fields fansNum and fansTotal.
     */
    @SerializedName("fans_num")
    public int fansNum;
    @SerializedName("fan_total")
    public int fansTotal;
    @SerializedName("wealth_num")
    public int richNum;
    //1:是好友	0:不是好友
    @SerializedName("is_friend")
    public int isFriend;
    @SerializedName("background_img")
    public String bgImg;
    @SerializedName("has_follow")
    public int hasFollowed;
    /**
     * 1表示是vip
     */
    @SerializedName("is_vip")
    public int isVip;

    //线： 0-普通 1-助理 2-签约 3-原创
    @SerializedName("identity_level")
    public int identityLevel;

    /**
     * 原创达人的身份描述
     */
    @SerializedName("identity_desc")
    public String identityDesc;
    /** 用户头衔 */
    @SerializedName("fan_level")
    public int fansLevel;
    /**
     * fansLevel and fansTitle come from fan_level and fan_title, the same keys LiveUser uses for
     * its fan fields.
     */
    @SerializedName("fan_title")
    public String fansTitle;

    /** 用户等级等级 */
    @SerializedName("userLevel")
    public UserLevel userLevel;
}
