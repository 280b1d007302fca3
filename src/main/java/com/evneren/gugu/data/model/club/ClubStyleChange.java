/*
 * Gson fills the single asset field from the JSON key asset, and a missing key leaves it null.
 */
package com.evneren.gugu.data.model.club;

import com.evneren.gugu.data.model.user.UserAsset;
import com.google.gson.annotations.SerializedName;

public class ClubStyleChange {
    @SerializedName("asset")
    public UserAsset asset;

    public UserAsset getAsset() {
        return asset;
    }
}
