/*
 * Carries a user's balances as int counts (gems, coins, gifts, gold_gems), along with two int
 * has_* fields, a notice text and a list of CoinsChargeScale entries, each with a plain getter and
 * setter.
 */
package com.evneren.gugu.modules.user.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 功能描述：我的财富实体类（金币 钻石 礼物）
 */

public class MyWealthBean implements Serializable {
    private int gems;
    private int coins;
    private int gifts;
    private int gold_gems;// 金钻
    private int has_new;
    /**
     * The list is stored by reference and stays null until it is set, so for callers a null list
     * and an empty list are different states.
     */
    private List<CoinsChargeScale> coins_charge_scales;
    private int has_gold_new;
    private String notice;

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getGold_gems() {
        return gold_gems;
    }

    public int getHas_gold_new() {
        return has_gold_new;
    }

    public void setHas_gold_new(int has_gold_new) {
        this.has_gold_new = has_gold_new;
    }

    public void setGold_gems(int gold_gems) {
        this.gold_gems = gold_gems;
    }

    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getGifts() {
        return gifts;
    }

    public void setGifts(int gifts) {
        this.gifts = gifts;
    }

    public int getHas_new() {
        return has_new;
    }

    public void setHas_new(int has_new) {
        this.has_new = has_new;
    }

    public List<CoinsChargeScale> getCoins_charge_scales() {
        return coins_charge_scales;
    }

    public void setCoins_charge_scales(List<CoinsChargeScale> coins_charge_scales) {
        this.coins_charge_scales = coins_charge_scales;
    }

    /**
     * Reports only gems, coins and gifts, so gold_gems, the has_* fields, the notice and the
     * scales list never appear in this output.
     */
    @Override
    public String toString() {
        return "MyWealthBean{" +
                "gems=" + gems +
                ", coins=" + coins +
                ", gifts=" + gifts +
                '}';
    }
}
