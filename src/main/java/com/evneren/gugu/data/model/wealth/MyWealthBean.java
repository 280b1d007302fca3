/*
 * Serializable snapshot of a user's wealth as returned in JSON. It holds gem, coin, gift and
 * gold-gem balances, int flags for whether gold gems may be exchanged and whether new gifts or
 * income exist, the contribution fee income, a list of charge scales and a notice text. Callers
 * only read and write these through getters and setters; nothing here is computed.
 */
package com.evneren.gugu.data.model.wealth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的财富
 */

public class MyWealthBean implements Serializable {
    /**
     * Keeps previously serialized snapshots readable; change it only when that older data is meant
     * to be rejected.
     */
    private static final long serialVersionUID = 9182277198369115433L;

    @SerializedName("gems")
    private int gems;// 嘎嘎币
    @SerializedName("coins")
    private int coins;// 嘎嘎币
    @SerializedName("gifts")
    private int gifts;// 礼物数
    @SerializedName("gold_gems")
    private int goldGems;// 金嘎嘎
    /**
     * allowGoldGem and the has* flags are ints rather than booleans; a key missing from the JSON
     * leaves the field at 0.
     */
    @SerializedName("allow_gold_gem")
    private int allowGoldGem;// 是否可以兑换金嘎嘎；1-可以；0-不可以
    @SerializedName("has_new")
    private int hasNew;// 是否有新礼物
    @SerializedName("has_gold_new")
    private int hasGoldNew;// 是否有新礼物
    @SerializedName("has_income_new")
    private int hasIncomeNew;// 是否有新收益
    @SerializedName("contribution_fee_income")
    private int contributionFeeIncome;
    /**
     * Null when coins_charge_scales is absent, so check it before iterating; for Java
     * serialization its elements must be serializable as well.
     */
    @SerializedName("coins_charge_scales")
    private List<WealthChargeScale> wealthChargeScales;
    @SerializedName("notice")
    private String notice;

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public int getGoldGems() {
        return goldGems;
    }

    public int getHasGoldNew() {
        return hasGoldNew;
    }

    public void setHasGoldNew(int hasGoldNew) {
        this.hasGoldNew = hasGoldNew;
    }

    public void setGoldGems(int goldGems) {
        this.goldGems = goldGems;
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

    public int getHasNew() {
        return hasNew;
    }

    public void setHasNew(int hasNew) {
        this.hasNew = hasNew;
    }

    public List<WealthChargeScale> getWealthChargeScales() {
        return wealthChargeScales;
    }

    public void setWealthChargeScales(List<WealthChargeScale> wealthChargeScales) {
        this.wealthChargeScales = wealthChargeScales;
    }

    public int getHasIncomeNew() {
        return hasIncomeNew;
    }

    public void setHasIncomeNew(int hasIncomeNew) {
        this.hasIncomeNew = hasIncomeNew;
    }

    public int getContributionFeeIncome() {
        return contributionFeeIncome;
    }

    public void setContributionFeeIncome(int contributionFeeIncome) {
        this.contributionFeeIncome = contributionFeeIncome;
    }

    public int getAllowGoldGem() {
        return allowGoldGem;
    }

    public void setAllowGoldGem(int allowGoldGem) {
        this.allowGoldGem = allowGoldGem;
    }

    @Override
    public String toString() {
        // Prints only gems, coins and gifts; the gold gems, flags, income, scale list and notice
        // are left out.
        return "MyWealthBean{" +
                "gems=" + gems +
                ", coins=" + coins +
                ", gifts=" + gifts +
                '}';
    }
}
