package com.evneren.gugu.data.model.user;

import com.evneren.gugu.common.model.Asset;

/**
 * The user's wealth as the newer calls read it; coins, active, gems and cloth_ticket are the
 * fields of Asset, which older callers take it as. allow_gold_gem is 1 when gold gems may pay
 * for gems.
 */
public class UserAsset extends Asset {
    private int gold_gems;
    private int allow_gold_gem;

    public int getClothTicket() {
        return getCloth_ticket();
    }

    public int getGoldGems() {
        return gold_gems;
    }

    public int getAllowGoldGem() {
        return allow_gold_gem;
    }
}
