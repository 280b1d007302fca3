package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class ClothingAllPackageInfo {
    @SerializedName("descption_image")
    public CharSequence descptionImage;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
}
