package com.evneren.gugu.data.model.history;

import com.google.gson.annotations.SerializedName;

public class HistoryEntity {
    @SerializedName("id")
    public String id;
    @SerializedName("target")
    public CharSequence target;
    @SerializedName("time")
    public int time;
    @SerializedName("type")
    public int type;

    public HistoryEntity(String text, String text1, long value) {
        // MANUAL
    }

    public String getId() {
        return id;
    }

    public CharSequence getTarget() {
        return target;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}
