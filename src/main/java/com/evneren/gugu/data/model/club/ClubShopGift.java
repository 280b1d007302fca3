package com.evneren.gugu.data.model.club;

import com.google.gson.annotations.SerializedName;

public class ClubShopGift {
    @SerializedName("asset")
    public Object asset;
    @SerializedName("gain_active")
    public Object gain_active;

    public Object getAsset() {
        return asset;
    }

    public Object getGain_active() {
        return gain_active;
    }
}
