/*
 * One user's support entry: avatar, nickname, identity level, rank, count and id. It uses the same
 * keys as RoleSupportDetail.MySupportInfo plus nickname.
 */
package com.evneren.gugu.data.model.star;

import com.google.gson.annotations.SerializedName;

public class UserSupportInfo {
    @SerializedName("avatar_img")
    public String avatarImg;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("rank")
    public int rank;
    @SerializedName("support_num")
    public int supportNum;
    @SerializedName("user_id")
    public String userId;
}
