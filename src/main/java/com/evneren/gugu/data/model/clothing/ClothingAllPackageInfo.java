/*
 * Holds a name, a descption_image string and an int price. It is Serializable, and all its fields
 * are too, so it can travel as a serializable extra.
 */
package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ClothingAllPackageInfo implements Serializable {
    @SerializedName("descption_image")
    public String descptionImage;
    @SerializedName("name")
    public String name;
    @SerializedName("price")
    public int price;
}
