package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;
import java.util.Collection;

public class SuitPackagePriceInfo {
    @SerializedName("cost")
    public int cost;
    @SerializedName("list")
    public Collection<T> list;
    @SerializedName("suit_info")
    public Object suitInfo;
    @SerializedName("wealth")
    public Object wealth;
}
