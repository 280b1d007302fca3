package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;

public class FansMemberList {
    @SerializedName("anchor_info")
    public Object anchorInfo;
    @SerializedName("fans_total")
    public long fansTotal;
    @SerializedName("members")
    public Object members;
}
