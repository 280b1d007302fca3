/*
 * Recommended lives as LiveBaseInfo entries, an is_anchor int flag and an ApplyInfo.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RecommendLiveInfo {
    @SerializedName("apply_info")
    public ApplyInfo applyInfo;
    @SerializedName("infos")
    public List<LiveBaseInfo> infos;
    @SerializedName("is_anchor")
    public int isAnchor;

    /**
     * Whether applying is possible, as the can_apply int, with a jump_url and a desc.
     */
    public static class ApplyInfo {
        @SerializedName("can_apply")
        public int canApply;
        @SerializedName("jump_url")
        public String jumpUrl;
        @SerializedName("desc")
        public String desc;
    }
}
