package com.evneren.gugu.common.model.reward;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reward amounts on offer, with the gems and coins the user holds.
 */
public class AllRewardMoney {
    @SerializedName("gems_count")
    public long gemsCount;
    @SerializedName("coins_count")
    public long coinsCount;
    @SerializedName("reward_moneys")
    public List<RewardMoney> rewardMoneys;

    public long getGemsCount() {
        return gemsCount;
    }

    public long getCoinsCount() {
        return coinsCount;
    }

    public List<RewardMoney> getRewardMoneys() {
        return rewardMoneys;
    }
}
