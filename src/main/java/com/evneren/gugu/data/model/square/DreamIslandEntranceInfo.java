package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

public class DreamIslandEntranceInfo {

    public static class Mood {
        @SerializedName("mood")
        public Object mood;
    }
}
