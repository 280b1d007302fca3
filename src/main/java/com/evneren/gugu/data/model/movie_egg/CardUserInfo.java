package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The drawing user's state in the card pools: balances, level, skin, VIP and award flags.
 */
public class CardUserInfo implements Serializable {
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("coin")
    public int coin;
    @SerializedName("gems")
    public int gems;
    @SerializedName("level")
    public int level;
    @SerializedName("skin_id")
    public Integer skinId;
    @SerializedName("award_status")
    public int awardStatus;
    @SerializedName("is_vip")
    public int isVip;
}
