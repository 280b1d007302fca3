/*
 * Gson model of the terror analysis result; the terror filter reads only label and score.
 */
package com.evneren.gugu.data.component.qiniu.model;

import com.google.gson.annotations.SerializedName;

public class TerrorInfo {

    @SerializedName("class") public String terror;
    @SerializedName("label") public int    label;
    @SerializedName("review")
    public boolean review;
    @SerializedName("score")  public double  score;
}
