/*
 * Gson model of contribution fees: a diamond count, a help url and one buyer record under
 * "alter_infos".
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class ContributionFeeInfo {
    @SerializedName("alter_infos")
    public ContributionBuyerInfo alterInfos;
    @SerializedName("diamond_count")
    public int diamondCount;
    @SerializedName("help_url")
    public String helpUrl;
}
