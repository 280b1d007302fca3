/*
 * Holds the rank_list as an ArrayList of AnchorRankInfo entries.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

public class TopAnchorRankList {
    @SerializedName("rank_list")
    public ArrayList<AnchorRankInfo> rankList;
}
