/*
 * Gson model of the coin charge page: description and activity text, the exchange scales, a
 * has_new flag as an int, and lottery info read from "source". Getters return the parsed fields
 * unchanged, so a missing key yields null or 0.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class CoinsChargePageInfo {
    @SerializedName("activity_desc")
    public String activityDesc;
    @SerializedName("desc")
    public String desc;
    @SerializedName("exg_scale")
    public List<WealthChargeScale> exgScale;
    @SerializedName("has_new")
    public int hasNew;
    @SerializedName("source")
    public WealthLotteryInfo source;

    public String getActivityDesc() {
        return activityDesc;
    }

    public String getDesc() {
        return desc;
    }

    public List<WealthChargeScale> getExgScale() {
        return exgScale;
    }

    public int getHasNew() {
        return hasNew;
    }

    public WealthLotteryInfo getSource() {
        return source;
    }
}
