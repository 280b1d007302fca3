/*
 * Gson model of a contribution fee summary: a diamond total plus per-month entries, each parsed
 * through MonthData.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SeriContributionFeeInfo {
    @SerializedName("diamond_total")
    public int diamondTotal;
    /**
     * Null when the JSON has no month_list key; an empty array gives an empty list.
     */
    @SerializedName("month_list")
    public List<SeriContributionFeeInfo.MonthData> monthList;
    @SerializedName("title")
    public String title;
    @SerializedName("title_img")
    public String titleImg;

    public static class MonthData {
        @SerializedName("diamond_count")
        public int diamondCount;
        @SerializedName("is_open")
        public boolean isOpen;
        @SerializedName("month")
        public String month;
        @SerializedName("month_id")
        public String monthId;
    }
}
