/*
 * Serializable JSON holder for a gem exchange: the exchange scale from exg_scale and the gold gem
 * count from gold_gems, each behind a getter and setter.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExchangeGemsInfo implements Serializable {

    /**
     * Writing an instance succeeds only if WealthChargeScale is serializable too.
     */
    private static final long serialVersionUID = -5274833111465226241L;
    @SerializedName("exg_scale")
    private WealthChargeScale exgScale;
    @SerializedName("gold_gems")
    private int goldGems;

    public WealthChargeScale getExgScale() {
        return exgScale;
    }

    public void setExgScale(WealthChargeScale exgScale) {
        this.exgScale = exgScale;
    }

    public int getGoldGems() {
        return goldGems;
    }

    public void setGoldGems(int goldGems) {
        this.goldGems = goldGems;
    }
}
