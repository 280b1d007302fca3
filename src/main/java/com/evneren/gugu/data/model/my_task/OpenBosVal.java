package com.evneren.gugu.data.model.my_task;

import com.google.gson.annotations.SerializedName;

public class OpenBosVal {
    @SerializedName("gain")
    public Object gain;
}
