/*
 * Bundles the reward member list with the noti_flag int and a WealthInfo, all read by Gson.
 * setMembers replaces the list reference, so callers can swap in another list after loading.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ListChannelRewardMember {
    @SerializedName("members")
    public List<ChannelRewardMember> members;
    @SerializedName("noti_flag")
    public int notiFlag;
    @SerializedName("wealth_info")
    public WealthInfo wealthInfo;

    public List<ChannelRewardMember> getMembers() {
        return members;
    }

    public int getNotiFlag() {
        return notiFlag;
    }

    public WealthInfo getWealthInfo() {
        return wealthInfo;
    }

    public void setMembers(List<ChannelRewardMember> members) {
        this.members = members;
    }
}
