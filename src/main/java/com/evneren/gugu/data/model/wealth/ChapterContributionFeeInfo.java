/*
 * Gson model of a chapter contribution fee: title, title image, a resource value and the buy
 * count.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class ChapterContributionFeeInfo {
    @SerializedName("buy_count")
    public int buyCount;
    @SerializedName("resource_value")
    public int resourceValue;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
}
