/*
 * Result of a join: an int result_int plus the fans_info value, stored in the field named fanInfo.
 */
package com.evneren.gugu.data.model.live;

import com.evneren.gugu.data.model.live.fans.FansInfo;
import com.google.gson.annotations.SerializedName;

public class FansJoinResult {
    @SerializedName("result_int")
    public int resultInt;
    @SerializedName("fans_info")
    public FansInfo fanInfo;
}
