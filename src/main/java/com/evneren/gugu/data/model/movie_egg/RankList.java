/*
 * A ranking: the UserRankInfo rows, the user's own row under my_rank, a pool name, a description
 * and an int type.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RankList {
    @SerializedName("rank_list")
    public List<UserRankInfo> rankList;
    @SerializedName("my_rank")
    public UserRankInfo myRank;
    @SerializedName("pool_name")
    public String poolName;
    @SerializedName("desc")
    public String desc;
    @SerializedName("type")
    public int type;
}
