/*
 * One user's ranking row: rank and actual_rank, exp, levels, VIP flag, skin id, user id, nickname,
 * avatar and a percent string.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class UserRankInfo {
    /**
     * rank and actual_rank are read separately, and nothing here relates one to the other.
     */
    @SerializedName("actual_rank")
    public int actualRank;
    @SerializedName("avatar_img")
    public String avatarImg;
    @SerializedName("exp")
    public int exp;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("level")
    public int level;
    @SerializedName("nickname")
    public String nickname;
    /**
     * A String, so a JSON number is kept as its literal text, e.g. 12.5 becomes "12.5".
     */
    @SerializedName("percent")
    public String percent;
    @SerializedName("rank")
    public int rank;
    @SerializedName("skin_id")
    public int skinId;
    @SerializedName("user_id")
    public String userId;
}
