package com.evneren.gugu.data.model.clothing;

import com.google.gson.annotations.SerializedName;

public class ClothingFilterTab {
    @SerializedName("content_type")
    public int contentType;
    @SerializedName("first_id")
    public String firstId;
    @SerializedName("second_id")
    public String secondId;
    @SerializedName("title")
    public CharSequence title;

    public boolean equals(ClothingFilterTab clothingFilterTab) {
        // MANUAL
    }
}
