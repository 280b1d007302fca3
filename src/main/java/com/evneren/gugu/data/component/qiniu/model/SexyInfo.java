/*
 * Gson model of the sexy analysis result; the porn filter compares label, as text, with a spec's
 * condition and compares score with that spec's threshold.
 */
package com.evneren.gugu.data.component.qiniu.model;

import com.google.gson.annotations.SerializedName;

public class SexyInfo {

    @SerializedName("label")  public int     label;
    @SerializedName("review") public boolean review;
    @SerializedName("score")  public double  score;

    @Override public String toString() {
        return "SexyInfo{" +
                "label=" + label +
                ", review=" + review +
                ", score=" + score +
                '}';
    }
}
