/*
 * Gson model of the politician analysis response: a list of detections, each wrapping a value with
 * a name, a score and a review flag. The politician filter in ImageFilter uses the number of
 * detections and each value's name and score; toString prints the whole structure for logging.
 */
package com.evneren.gugu.data.component.qiniu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PoliticianInfo {

    @SerializedName("detections") public List<Detection> detections;
    @SerializedName("review")     public boolean         review;

    @Override public String toString() {
        return "PoliticianInfo{" +
                "detections=" + detections +
                ", review=" + review +
                '}';
    }

    public static class Detection {

        /**
         * Holds the named result of one detection; its toString reads value directly.
         */
        @SerializedName("value")    public DetectionValue value;

        @Override public String toString() {
            return value.toString();
        }
    }

    public static class DetectionValue {

        @SerializedName("name")   public String name;
        @SerializedName("score")  public double score;
        @SerializedName("review") public boolean review;

        @Override public String toString() {
            return "{" +
                    "name='" + name + '\'' +
                    ", score=" + score +
                    ", review=" + review +
                    '}';
        }
    }
}
