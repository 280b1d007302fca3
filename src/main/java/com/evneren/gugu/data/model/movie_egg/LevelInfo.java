package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class LevelInfo {
    @SerializedName("level_title")
    public String levelTitle;
    @SerializedName("levels")
    public List<Object> levels;
    @SerializedName("user_info")
    public Object userInfo;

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
