/*
 * Wraps the list of LiveBaseInfo entries found under live_infos.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FollowLiveInfo {
    @SerializedName("live_infos")
    public List<LiveBaseInfo> liveInfos;
}
