package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class WealthLotteryInfo {
    @SerializedName("desc")
    public CharSequence desc;
    @SerializedName("jump_url")
    public CharSequence jumpUrl;

    public CharSequence getDesc() {
        return desc;
    }

    public CharSequence getJumpUrl() {
        return jumpUrl;
    }
}
