/*
 * One way to draw from a card pool: a draw type, a pay type, an int price and a time string.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolDrawType {
    @SerializedName("pay_type")
    public int payType;
    @SerializedName("price")
    public int price;
    @SerializedName("time_str")
    public String timeStr;
    @SerializedName("type")
    public int type;
}
