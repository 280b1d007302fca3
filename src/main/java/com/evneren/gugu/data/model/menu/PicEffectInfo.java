package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class PicEffectInfo {
    @SerializedName("color")
    public String color;
    @SerializedName("count")
    public long count;
    @SerializedName("direction")
    public Object direction;
    @SerializedName("margin")
    public long margin;
    @SerializedName("name")
    public CharSequence name;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("time")
    public float time;
    @SerializedName("type")
    public int type;

    public PicEffectInfo(int value, float value1, long value2, int value3, long value4, String text, String text6, String text7) {
        // MANUAL
    }

    public static class EffectDirection {
        public static final int HORIZONTAL = 0;
        public static final int RANDOM = 1;
        public static final int VERTICAL = 2;
    }

    public static class EffectType {
        public static final int BLINKING = 0;
        public static final int SHOCK = 1;
    }
}
