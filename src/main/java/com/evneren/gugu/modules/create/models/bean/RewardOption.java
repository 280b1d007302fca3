package com.evneren.gugu.modules.create.models.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What a new reward may be set to, and what the user has to pay with.
 */
public class RewardOption implements Serializable {

    // 我的钻石
    private int gems;
    // 我的金币
    private int coins;
    // 可选时长
    private List<RewardDurationItem> duration_list;
    // 可选赏金
    private List<RewardItem> reward_list;

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public List<RewardDurationItem> getDuration_list() {
        return duration_list;
    }

    public void setDuration_list(List<RewardDurationItem> duration_list) {
        this.duration_list = duration_list;
    }

    public List<RewardItem> getReward_list() {
        return reward_list;
    }

    public void setReward_list(List<RewardItem> reward_list) {
        this.reward_list = reward_list;
    }
}
