package com.evneren.gugu.data.model.grade;

import com.google.gson.annotations.SerializedName;

public class Award {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
}
