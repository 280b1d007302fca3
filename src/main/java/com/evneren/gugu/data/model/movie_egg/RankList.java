package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class RankList {
    @SerializedName("rank_list")
    public List<Object> rankList;
    @SerializedName("type")
    public int type;
}
