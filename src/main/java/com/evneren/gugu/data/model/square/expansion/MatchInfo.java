package com.evneren.gugu.data.model.square.expansion;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class MatchInfo {
    @SerializedName("banner_list")
    public List<ExpansionBannerInfo> bannerList;
    @SerializedName("call_info")
    public Object callInfo;
    @SerializedName("cp_info")
    public Object cpInfo;
    @SerializedName("has_character")
    public int hasCharacter;
    @SerializedName("has_set")
    public int hasSet;
    @SerializedName("user")
    public Object user;
}
