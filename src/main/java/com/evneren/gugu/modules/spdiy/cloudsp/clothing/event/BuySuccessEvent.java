package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.data.component.wallet.Wallet;

/**
 * Purchase result. Coins and gems are public fields set only by the constructor. Package and
 * category go through accessors.
 */
public class BuySuccessEvent {

    private String packageID;
    private int categoryID;

    /**
     * The id argument is stored as packageID.
     */
    public BuySuccessEvent(String id, int categoryID, int coins, int gems) {
        this.packageID = id;
        this.categoryID = categoryID;
        this.coins = coins;
        this.gems = gems;
    }

    public int coins;
    public int gems;

    public String getPackageID() {
        return packageID;
    }

    public void setPackageID(String packageID) {
        this.packageID = packageID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    /**
     * The wealth after the purchase as an Asset. The event carries no ticket count, so the
     * tickets are those the wallet holds.
     */
    public Asset getAsset() {
        Asset asset = new Asset();
        asset.setCoins(coins);
        asset.setGems(gems);
        asset.setCloth_ticket(Wallet.get().getTickets());
        return asset;
    }
}
