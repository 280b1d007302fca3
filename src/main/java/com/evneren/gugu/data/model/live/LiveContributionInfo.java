/*
 * One contribution row: the User, an int rank, gems_count, an is_vip int flag and the user's
 * FansInfo.
 */
package com.evneren.gugu.data.model.live;

import com.evneren.gugu.data.model.live.fans.FansInfo;
import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;

public class LiveContributionInfo {
    @SerializedName("fans_info")
    public FansInfo fansInfo;
    @SerializedName("gems_count")
    public int gemsCount;
    @SerializedName("is_vip")
    public int isVip;
    @SerializedName("rank")
    public int rank;
    @SerializedName("user")
    public User user;
}
