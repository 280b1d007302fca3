package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveCoinRainInfo {
    @SerializedName("desc")
    public String desc;
    @SerializedName("gain")
    public Object gain;
}
