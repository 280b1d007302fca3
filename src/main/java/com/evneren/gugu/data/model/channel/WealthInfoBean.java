/*
 * Gathers a desc_url string, an is_rewarder int, a log_unread int, a list of ChannelRewarderInfo
 * and a WealthInfo from one JSON object. Its getters return the stored references, so the list and
 * the WealthInfo may be null, and changes made to them show up in this bean.
 */
package com.evneren.gugu.data.model.channel;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WealthInfoBean {
    @SerializedName("desc_url")
    public String desc_url;
    @SerializedName("is_rewarder")
    public int is_rewarder;
    @SerializedName("log_unread")
    public int log_unread;
    @SerializedName("rewarder_list")
    public List<ChannelRewarderInfo> rewarder_list;
    @SerializedName("wealth_info")
    public WealthInfo wealth_info;

    public String getDesc_url() {
        return desc_url;
    }

    public int getIs_rewarder() {
        return is_rewarder;
    }

    public int getLog_unread() {
        return log_unread;
    }

    public List<ChannelRewarderInfo> getRewarder_list() {
        return rewarder_list;
    }

    public WealthInfo getWealth_info() {
        return wealth_info;
    }
}
