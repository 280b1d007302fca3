/*
 * Gson model pairing a prestige title with its integer prestige value.
 */
package com.evneren.gugu.data.model.user;

import com.google.gson.annotations.SerializedName;

public class PrestigeLevel {
    @SerializedName("prestige_value")
    public int prestigeValue;
    @SerializedName("title")
    public String title;
}
