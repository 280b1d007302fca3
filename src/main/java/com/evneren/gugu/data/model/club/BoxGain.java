/*
 * Reads a res_type int and a res_value int from JSON and exposes them through getters; both
 * default to 0.
 */
package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class BoxGain {
    @SerializedName("res_type")
    public int res_type;
    @SerializedName("res_value")
    public int res_value;

    public int getRes_type() {
        return res_type;
    }

    public int getRes_value() {
        return res_value;
    }
}
