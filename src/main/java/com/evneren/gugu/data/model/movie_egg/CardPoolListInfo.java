package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CardPoolListInfo {
    @SerializedName("draw_time")
    public String drawTime;
    @SerializedName("font")
    public String font;
    @SerializedName("list")
    public List<CardPoolInfo> list;
    @SerializedName("new_cards")
    public Object newCards;
    @SerializedName("user_info")
    public Object userInfo;
}
