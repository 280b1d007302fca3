/*
 * Groups a list of ChannelRewardMember entries with one ChannelRewarderInfo, both filled by Gson.
 * The getters return the stored list and object themselves, so either may be null when the JSON
 * lacks its key.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ChannelLastRewardLog {
    @SerializedName("reward_list")
    public List<ChannelRewardMember> reward_list;
    @SerializedName("rewarder_info")
    public ChannelRewarderInfo rewarder_info;

    public List<ChannelRewardMember> getReward_list() {
        return reward_list;
    }

    public ChannelRewarderInfo getRewarder_info() {
        return rewarder_info;
    }
}
