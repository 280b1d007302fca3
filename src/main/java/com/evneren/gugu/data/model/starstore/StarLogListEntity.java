package com.evneren.gugu.data.model.starstore;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class StarLogListEntity {
    @SerializedName("star_logs")
    public Collection<? extends E> starLogs;

    public Collection<? extends E> getStarLogs() {
        return starLogs;
    }
}
