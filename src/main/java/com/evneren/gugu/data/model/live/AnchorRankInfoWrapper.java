/*
 * Combines one AnchorRankInfo under info with the full rank_list of the same type.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class AnchorRankInfoWrapper {
    @SerializedName("info")
    public AnchorRankInfo info;
    @SerializedName("rank_list")
    public List<AnchorRankInfo> rankList;
}
