package com.evneren.gugu.modules.cloud.domain;

import java.io.Serializable;
import java.util.List;

public class BuyCloudData implements Serializable {

    private String asset;

    public String getAsset() {
        return asset;
    }

    public void setAsset(String asset) {
        this.asset = asset;
    }
}
