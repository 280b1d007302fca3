/*
 * Foreground action of JSON type pic_effect that applies the effect described by EffectData. Gson
 * maps the effect_type and direction strings to the enums through their SerializedName values, so
 * "blinking" becomes BLINKING. An unrecognized string leaves the enum field null.
 */
package com.evneren.gugu.module.movie.data.action;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 前景 图片特效
 */
public class PicEffectAction extends BaseAction {
    public static final String JSON_ACTION_NAME = "pic_effect";
    @SerializedName("res")
    public EffectData res;

    public PicEffectAction() {
        super(JSON_ACTION_NAME);
    }

    /**
     * No serialVersionUID is declared here, so one is computed from the class when cloneTo
     * serializes it.
     */
    public static class EffectData implements Serializable {
        @SerializedName("effect_type")
        public EffectType type;
        @SerializedName("margin")
        public long margin;
        @SerializedName("color")
        public String color;
        @SerializedName("direction")
        public EffectDirection direction;
        @SerializedName("count")
        public long count;
        @SerializedName("time")
        public float time;
    }

    public enum EffectType {
        @SerializedName("shock")
        SHOCK,
        @SerializedName("blinking")
        BLINKING
    }

    public enum EffectDirection {
        @SerializedName("horizontal")
        HORIZONTAL,
        @SerializedName("vertical")
        VERTICAL,
        @SerializedName("random")
        RANDOM
    }
}
