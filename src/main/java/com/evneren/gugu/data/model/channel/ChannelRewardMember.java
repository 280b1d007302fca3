package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;

public class ChannelRewardMember {
    @SerializedName("id")
    public String id;
    @SerializedName("reward_value")
    public int rewardValue;
    @SerializedName("reward_type")
    public int rewardType;

    public String getId() {
        return id;
    }

    public int getRewardValue() {
        return rewardValue;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public void setRewardValue(int rewardValue) {
        this.rewardValue = rewardValue;
    }
}
