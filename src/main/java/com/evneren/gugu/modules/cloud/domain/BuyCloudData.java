package com.evneren.gugu.modules.cloud.domain;

import java.io.Serializable;

/**
 * Answer to buying a cloud package: the user's coins and gems after the purchase.
 */
public class BuyCloudData implements Serializable {

    private Asset asset;

    public Asset getAsset() {
        return asset;
    }

    public static class Asset implements Serializable {
        private int coins;
        private int gems;

        public int getCoins() {
            return coins;
        }

        public int getGems() {
            return gems;
        }
    }
}
