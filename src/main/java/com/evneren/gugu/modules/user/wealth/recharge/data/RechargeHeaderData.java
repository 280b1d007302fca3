/*
 * Holds the values for a recharge header: an icon drawable resource, a title, a wealth count and
 * lottery info. It only has getters and setters and does no checking, so any field that is never
 * set stays 0 or null.
 */
package com.evneren.gugu.modules.user.wealth.recharge.data;

import android.support.annotation.DrawableRes;

import com.evneren.gugu.data.model.wealth.WealthLotteryInfo;

public class RechargeHeaderData {
    @DrawableRes
    private int iconDrawableRes;
    /**
     * Kept as a CharSequence rather than a String, so styled text such as spans can be stored and
     * returned as it is.
     */
    private CharSequence rechargeTitle;
    private int wealthCount;
    private WealthLotteryInfo wealthLotteryInfo;

    public int getIconDrawableRes() {
        return iconDrawableRes;
    }

    public void setIconDrawableRes(@DrawableRes int iconDrawableRes) {
        this.iconDrawableRes = iconDrawableRes;
    }

    public int getWealthCount() {
        return wealthCount;
    }

    public void setWealthCount(int wealthCount) {
        this.wealthCount = wealthCount;
    }

    public WealthLotteryInfo getWealthLotteryInfo() {
        return wealthLotteryInfo;
    }

    public void setWealthLotteryInfo(WealthLotteryInfo wealthLotteryInfo) {
        this.wealthLotteryInfo = wealthLotteryInfo;
    }

    public CharSequence getRechargeTitle() {
        return rechargeTitle;
    }

    public void setRechargeTitle(CharSequence rechargeTitle) {
        this.rechargeTitle = rechargeTitle;
    }
}
