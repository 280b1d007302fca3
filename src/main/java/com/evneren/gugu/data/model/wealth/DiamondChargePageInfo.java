/*
 * Gson model of the diamond charge page: description and activity text, the charge scales, lottery
 * info from "source", and allow_gold_gem as an int flag. Getters add no defaults, so absent lists
 * and strings come back null.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class DiamondChargePageInfo {
    @SerializedName("activity_desc")
    public String activityDesc;
    @SerializedName("allow_gold_gem")
    public int allowGoldGem;
    @SerializedName("charge_scale")
    public List<DiamondChargeScale> chargeScale;
    @SerializedName("desc")
    public String desc;
    @SerializedName("source")
    public WealthLotteryInfo source;

    public String getActivityDesc() {
        return activityDesc;
    }

    public int getAllowGoldGem() {
        return allowGoldGem;
    }

    public List<DiamondChargeScale> getChargeScale() {
        return chargeScale;
    }

    public String getDesc() {
        return desc;
    }

    public WealthLotteryInfo getSource() {
        return source;
    }
}
