/*
 * Pairs an int gold_gems count with one CoinsChargeScale held in exg_scale. Neither value is
 * checked, and exg_scale stays null until it is set.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;

/**
 * 描述:    兑换钻石信息
 */
public class ExchangeGemsInfo implements Serializable {
    private int gold_gems;
    private CoinsChargeScale exg_scale;

    public CoinsChargeScale getExg_scale() {
        return exg_scale;
    }

    public void setExg_scale(CoinsChargeScale exg_scale) {
        this.exg_scale = exg_scale;
    }

    public int getGold_gems() {
        return gold_gems;
    }

    public void setGold_gems(int gold_gems) {
        this.gold_gems = gold_gems;
    }
}
