package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class ChapterContributionFeeInfo {
    @SerializedName("buy_count")
    public boolean buyCount;
    @SerializedName("resource_value")
    public boolean resourceValue;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;
}
