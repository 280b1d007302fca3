/*
 * A rank label: its text and an int type.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveRankInfo {
    @SerializedName("text")
    public String text;
    @SerializedName("type")
    public int type;
}
