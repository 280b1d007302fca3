package com.evneren.gugu.modules.spdiy.cloudsp.clothing.api;

public interface OnClothingBuyPackageCallBack {
    /**
     * Receives the coin and gem balances from the purchase response; these have already been
     * written to Wallet.
     */
    void onSuccess(int coins, int gems);

    void onFail(Exception ex, String errMsg);
}
