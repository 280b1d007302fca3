/*
 * A description text plus a Gain.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveCoinRainInfo {
    @SerializedName("desc")
    public String desc;
    @SerializedName("gain")
    public Gain gain;

    /**
     * What was gained: a res_type code and an int res_value.
     */
    public static class Gain {
        @SerializedName("res_type")
        public int resType;
        @SerializedName("res_value")
        public int resValue;
    }
}
