package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class FollowLiveInfo {
    @SerializedName("live_infos")
    public Collection liveInfos;
}
