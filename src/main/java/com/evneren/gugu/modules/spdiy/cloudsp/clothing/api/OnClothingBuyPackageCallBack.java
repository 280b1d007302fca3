package com.evneren.gugu.modules.spdiy.cloudsp.clothing.api;

import com.evneren.gugu.common.model.Asset;

public interface OnClothingBuyPackageCallBack {
    /**
     * Receives the coin and gem balances from the purchase response; these have already been
     * written to Wallet.
     */
    default void onSuccess(int coins, int gems) {
    }

    /**
     * Receives the whole purchase asset (with the cloth tickets); by default only its balances go
     * on to onSuccess(int, int).
     */
    default void onSuccess(Asset asset) {
        onSuccess(asset.getCoins(), asset.getGems());
    }

    void onFail(Exception ex, String errMsg);
}
