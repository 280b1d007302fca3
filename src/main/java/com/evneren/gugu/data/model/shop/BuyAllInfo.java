package com.evneren.gugu.data.model.shop;

import com.google.gson.annotations.SerializedName;

public class BuyAllInfo {
    @SerializedName("icon")
    public String icon;
    @SerializedName("remaining_time")
    public int remainingTime;
}
