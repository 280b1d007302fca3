package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendLiveInfo {
    @SerializedName("apply_info")
    public Object applyInfo;
    @SerializedName("infos")
    public List<LiveBaseInfo> infos;
    @SerializedName("is_anchor")
    public int isAnchor;

    public static class ApplyInfo {
    }
}
