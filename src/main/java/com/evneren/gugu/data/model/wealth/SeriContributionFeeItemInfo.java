/*
 * Gson model of one contribution fee item. payCount and totalCount arrive as strings, unlike the
 * int resourceValue and type, so they must be parsed before any arithmetic.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class SeriContributionFeeItemInfo {
    @SerializedName("group_id")
    public String groupId;
    @SerializedName("pay_count")
    public String payCount;
    @SerializedName("resource_value")
    public int resourceValue;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
    @SerializedName("total_count")
    public String totalCount;
    @SerializedName("type")
    public int type;
}
