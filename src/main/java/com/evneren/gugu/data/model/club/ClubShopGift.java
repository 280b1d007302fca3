/*
 * Gson fills asset and gain_active from the JSON keys of the same names. A missing key leaves null
 * or 0.
 */
package com.evneren.gugu.data.model.club;

import com.evneren.gugu.data.model.user.UserAsset;
import com.google.gson.annotations.SerializedName;

public class ClubShopGift {
    @SerializedName("asset")
    public UserAsset asset;
    @SerializedName("gain_active")
    public long gain_active;

    public UserAsset getAsset() {
        return asset;
    }

    public long getGain_active() {
        return gain_active;
    }
}
