/*
 * Gson model grouping trend entries under the year string read from "year".
 */
package com.evneren.gugu.data.model.user.trend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class TrendGroup {
    @SerializedName("list")
    public List<TrendInfo> list;
    @SerializedName("year")
    public String year;
}
