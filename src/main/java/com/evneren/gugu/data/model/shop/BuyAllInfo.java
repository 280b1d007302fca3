/*
 * A Serializable pair of an icon string and a remaining time held as an int.
 */
package com.evneren.gugu.data.model.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuyAllInfo implements Serializable {
    @SerializedName("icon")
    public String icon;
    @SerializedName("remaining_time")
    public int remainingTime;
}
