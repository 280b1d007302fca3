package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class CoinsChargePageInfo {
    @SerializedName("activity_desc")
    public String activityDesc;
    @SerializedName("desc")
    public String desc;
    @SerializedName("exg_scale")
    public Collection exgScale;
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

    public Collection getExgScale() {
        return exgScale;
    }

    public int getHasNew() {
        return hasNew;
    }

    public WealthLotteryInfo getSource() {
        return source;
    }
}
