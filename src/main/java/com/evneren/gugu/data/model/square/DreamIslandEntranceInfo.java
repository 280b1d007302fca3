/*
 * Entrance data: a list of Mood wrappers, each holding one string, plus a separate mood count and
 * a URL.
 */
package com.evneren.gugu.data.model.square;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DreamIslandEntranceInfo {
    @SerializedName("mood_list")
    public List<Mood> moodList;
    @SerializedName("mood_num")
    public int moodNum;
    @SerializedName("url")
    public String url;

    public static class Mood {
        @SerializedName("mood")
        public String mood;
    }
}
