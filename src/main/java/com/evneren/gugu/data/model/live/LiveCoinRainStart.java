/*
 * Holds only the id string taken from the id key.
 */
package com.evneren.gugu.data.model.live;

import com.google.gson.annotations.SerializedName;

public class LiveCoinRainStart {
    @SerializedName("id")
    public String id;
}
