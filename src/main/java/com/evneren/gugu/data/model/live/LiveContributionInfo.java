package com.evneren.gugu.data.model.live;

import com.evneren.gugu.data.model.live.fans.FansInfo;
import com.google.gson.annotations.SerializedName;

public class LiveContributionInfo {
    @SerializedName("fans_info")
    public FansInfo fansInfo;
    @SerializedName("gems_count")
    public int gemsCount;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("rank")
    public int rank;
    @SerializedName("user")
    public Object user;
}
