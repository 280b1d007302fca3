package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

/**
 * A picture effect: blinking or shaking, how long one round takes, how often it repeats, the
 * direction, the margin it moves by, its colour, name and thumbnail.
 */
public class PicEffectInfo {
    @SerializedName("type")
    public EffectType type;
    @SerializedName("time")
    public float time;
    @SerializedName("count")
    public long count;
    @SerializedName("direction")
    public EffectDirection direction;
    @SerializedName("margin")
    public long margin;
    @SerializedName("color")
    public String color;
    @SerializedName("name")
    public String name;
    @SerializedName("thumbnail")
    public String thumbnail;

    public PicEffectInfo(EffectType type, float time, long count, EffectDirection direction, long margin, String color, String name, String thumbnail) {
        this.type = type;
        this.time = time;
        this.count = count;
        this.direction = direction;
        this.margin = margin;
        this.color = color;
        this.name = name;
        this.thumbnail = thumbnail;
    }

    public enum EffectDirection {
        HORIZONTAL, RANDOM, VERTICAL
    }

    public enum EffectType {
        BLINKING, SHOCK
    }
}
