package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class FansJoinResult {
    @SerializedName("result_int")
    public int resultInt;
}
