/*
 * Pairs a pool id with a tag string.
 */
package com.evneren.gugu.data.model.movie_egg;

import com.google.gson.annotations.SerializedName;

public class CardPoolRedPot {
    @SerializedName("id")
    public String id;
    @SerializedName("tag")
    public String tag;
}
