/*
 * Gson model of one contribution fee log entry. Each field is filled from the JSON key in its
 * annotation, and an absent key leaves the Java default.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class MonthContributionFeeInfo {
    @SerializedName("buyer_name")
    public String buyerName;
    @SerializedName("log_id")
    public String logId;
    @SerializedName("resource_value")
    public int resourceValue;
    @SerializedName("time")
    public String time;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
}
