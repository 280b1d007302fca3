package com.evneren.gugu.modules.spdiy.cloudsp.clothing.model;

import com.evneren.gugu.data.model.user.UserAsset;
import java.io.Serializable;

/**
 * The reply to a clothing purchase: the user's wealth after it.
 */
public class ClothingAsset implements Serializable {

    // 购买后的资产
    private UserAsset asset;

    public UserAsset getAsset() {
        return asset;
    }

    public void setAsset(UserAsset asset) {
        this.asset = asset;
    }
}
