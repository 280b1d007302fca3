/*
 * Gson model for level data: a title, the CardPoolDrawInfo.Level entries, per-level prizes and the
 * user's UserRankInfo.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LevelInfo {
    @SerializedName("level_title")
    public String levelTitle;
    @SerializedName("levels")
    public List<CardPoolDrawInfo.Level> levels;
    @SerializedName("level_prizes")
    public List<LevelPrizes> levelPrizes;
    @SerializedName("user_info")
    public UserRankInfo userInfo;

    /**
     * One prize tier: its level, name, amount, status and type, with each int left at 0 when
     * absent.
     */
    public static class LevelPrizes {
        @SerializedName("level")
        public int level;
        @SerializedName("name")
        public String name;
        @SerializedName("num")
        public int num;
        @SerializedName("status")
        public int status;
        @SerializedName("type")
        public int type;
    }
}
