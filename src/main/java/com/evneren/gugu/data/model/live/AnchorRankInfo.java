package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import com.evneren.gugu.data.model.user.User;

/**
 * 主播房间信息类
 */

public class AnchorRankInfo extends User {
    //进入主播房直播间需要的id
    @SerializedName("live_id")
    public String liveId;

    /**
     * 当前主播排行榜名称
     */
    @SerializedName("anchor_rank")
    public String anchorRank;
    /**
     * 是否在直播
     */
    @SerializedName("is_live")
    public int isLiving;
    /**
     * 是否是当前主播
     */
    public boolean isCurrent = false;
    /**
     * 总热度
     */
    @SerializedName("anchor_heat")
    public int anchorHeat;
}
