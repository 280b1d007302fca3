/*
 * A Serializable package summary: its name, a price as a double, and five int counts of
 * backgrounds, characters, dialogues, foregrounds and items. Any count whose key is absent reads
 * 0.
 */
package com.evneren.gugu.data.model.shop;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BuyAllPackageInfo implements Serializable {
    @SerializedName("background_count")
    public int backgroundCount;
    @SerializedName("characters_count")
    public int charactersCount;
    @SerializedName("dialogues_count")
    public int dialoguesCount;
    @SerializedName("foreground_count")
    public int foregroundCount;
    @SerializedName("items_count")
    public int itemsCount;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public double price;
}
