package com.evneren.gugu.modules.spdiy.cloudsp.clothing.event;

import com.evneren.gugu.common.model.Asset;
import com.evneren.gugu.data.model.user.UserAsset;

/**
 * Posted when the user's wealth changed in the clothing store. clothTicket is -1 when the
 * sender did not know the ticket count.
 */
public class ClothingWealthEvent {

    public final int coins;
    public final int gems;
    public final int clothTicket;

    public ClothingWealthEvent(int coins, int gems) {
        this(coins, gems, -1);
    }

    public ClothingWealthEvent(int coins, int gems, int clothTicket) {
        this.coins = coins;
        this.gems = gems;
        this.clothTicket = clothTicket;
    }

    public ClothingWealthEvent(Asset asset) {
        this(asset.getCoins(), asset.getGems(), asset.getCloth_ticket());
    }

    public ClothingWealthEvent(UserAsset asset) {
        this(asset.getCoins(), asset.getGems(), asset.getClothTicket());
    }

    /**
     * The wealth as an Asset.
     */
    public Asset getAsset() {
        Asset asset = new Asset();
        asset.setCoins(coins);
        asset.setGems(gems);
        asset.setCloth_ticket(clothTicket);
        return asset;
    }
}
