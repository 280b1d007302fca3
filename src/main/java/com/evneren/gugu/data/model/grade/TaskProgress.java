package com.evneren.gugu.data.model.grade;

import com.google.gson.annotations.SerializedName;

public class TaskProgress {
    @SerializedName("current")
    public int current;
    @SerializedName("total")
    public int total;
}
