/*
 * A fan list: the anchor as a User, fans_total as a long, and the FansMember entries.
 */
package com.evneren.gugu.data.model.live.fans;

import com.evneren.gugu.data.model.user.User;
import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FansMemberList {
    @SerializedName("anchor_info")
    public User anchorInfo;
    @SerializedName("fans_total")
    public long fansTotal;
    @SerializedName("members")
    public List<FansMember> members;
}
