/*
 * Gson model of one contribution buyer: avatar, nickname, identity level, and a count read as a
 * string from "resourse_count".
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class ContributionBuyerInfo {
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("identity_level")
    public int identityLevel;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("resourse_count")
    public String resourseCount;
}
