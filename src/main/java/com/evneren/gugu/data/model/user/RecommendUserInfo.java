/*
 * Gson model of one recommended user: id, nickname, avatar, identity level and description, the
 * recommendation reason, and a further string from the key "text".
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class RecommendUserInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_desc")
    public String identityDesc;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("recommend_reason")
    public String recommendReason;
    @SerializedName("text")
    public String text;
    @SerializedName("user_id")
    public String userId;
}
