package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;

public class OpenBosVal {
    @SerializedName("gain")
    public Gain gain;

    /**
     * What the opened box gave: the resource type and how many.
     */
    public static class Gain {
        @SerializedName("res_type")
        public int res_type;
        @SerializedName("res_value")
        public int res_value;
    }
}
