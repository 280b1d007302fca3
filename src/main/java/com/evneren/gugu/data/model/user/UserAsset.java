package com.evneren.gugu.data.model.user;

import com.evneren.gugu.common.model.Asset;

/**
 * The user's wealth as the newer calls read it; the fields (coins, active, gems, cloth_ticket)
 * are those of Asset, which older callers take it as.
 */
public class UserAsset extends Asset {

    public int getClothTicket() {
        return getCloth_ticket();
    }
}
