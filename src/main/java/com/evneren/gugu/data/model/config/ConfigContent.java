/*
 * Gson fills this with a typed configuration entry. Its spec list pairs a condition string with a
 * numeric score.
 */
package com.evneren.gugu.data.model.config;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class ConfigContent {
    @SerializedName("spec")
    public List<ConfigContent.Spec> spec;
    @SerializedName("type")
    public int type;

    public static class Spec {
        @SerializedName("condition")
        public String condition;
        /**
         * The score is a double, so fractional values from the JSON keep their decimals.
         */
        @SerializedName("score")
        public double score;
    }
}
