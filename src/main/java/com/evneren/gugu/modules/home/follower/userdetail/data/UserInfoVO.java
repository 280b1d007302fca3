/*
 * Gson model for the profile block of the user-detail response; fields without @SerializedName,
 * such as avatar and userLevel, bind to JSON keys spelled exactly like the field.
 */
package com.evneren.gugu.modules.home.follower.userdetail.data;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.UserLevel;

public class UserInfoVO {
    public String avatar;
    public String nickname;
    public int sex;
    public UserLevel userLevel;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("identity_desc")
    public String identityDesc;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("user_id")
    public int userId;
    @SerializedName("has_follow")
    public int hasFollow;
    public String intro;
    @SerializedName("background_img")
    public String backgroundImage;
}
