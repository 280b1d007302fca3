/*
 * Privileges for one fan level, with weekly and monthly gem amounts and a LiveAnchor profile read
 * from user_info.
 */
package com.evneren.gugu.data.model.live.fans;

import com.evneren.gugu.data.model.live.LiveAnchor;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FansPrivilegeList {
    @SerializedName("fans_level")
    public int fansLevel;
    @SerializedName("monthly_gems")
    public int monthlyGems;
    @SerializedName("privileges")
    public List<FansPrivilege> privileges;
    @SerializedName("user_info")
    public LiveAnchor userInfo;
    @SerializedName("weekly_gems")
    public int weeklyGems;
}
