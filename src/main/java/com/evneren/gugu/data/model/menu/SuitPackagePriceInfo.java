/*
 * Gson model pairing a SuitInfo with a price list of SuitPriceInfo items and two Wealth values,
 * cost and wealth, each holding coins, gems and ticket counts.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SuitPackagePriceInfo {
    @SerializedName("cost")
    public Wealth cost;
    @SerializedName("list")
    public List<SuitPriceInfo> list;
    @SerializedName("suit_info")
    public SuitInfo suitInfo;
    @SerializedName("wealth")
    public Wealth wealth;
}
