package com.evneren.gugu.data.model.live.fans;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class FansPrivilegeList {
    @SerializedName("fans_level")
    public int fansLevel;
    @SerializedName("monthly_gems")
    public int monthlyGems;
    @SerializedName("privileges")
    public Collection privileges;
    @SerializedName("user_info")
    public Object userInfo;
    @SerializedName("weekly_gems")
    public int weeklyGems;
}
