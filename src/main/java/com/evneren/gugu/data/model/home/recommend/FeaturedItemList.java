/*
 * Wraps a list of featured items with a new_art_numbers count; items stays null when its key is
 * missing.
 */
package com.evneren.gugu.data.model.home.recommend;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class FeaturedItemList {
    @SerializedName("items")
    public List<FeaturedItem> items;
    @SerializedName("new_art_numbers")
    public int newArtNumbers;
}
