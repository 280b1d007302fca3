/*
 * Gson model holding a description and a jump URL, exposed through getters only.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

public class WealthLotteryInfo {
    @SerializedName("desc")
    public String desc;
    @SerializedName("jump_url")
    public String jumpUrl;

    public String getDesc() {
        return desc;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }
}
