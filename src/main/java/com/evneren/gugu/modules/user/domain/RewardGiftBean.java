/*
 * Holds the fields of a reward-gift result: result and currency_type codes, receiver_value,
 * receiver_exp, giver_exp, an Asset, exp_total, exp_val and medal_name. Accessors pass values
 * through unchanged, and nothing here computes one field from another. In particular, exp_total is
 * not derived from exp_val or from the receiver and giver exp fields.
 */
package com.evneren.gugu.modules.user.domain;

import com.evneren.gugu.common.model.Asset;

/**
 * This class does not implement Serializable, so unlike ChargeInfo or Medal it cannot be written
 * to a Java serialization stream.
 */
public class RewardGiftBean {
    private int result;
    private int currency_type;
    private int receiver_value;
    private int receiver_exp;
    private int giver_exp;
    /**
     * Held by reference, so getAsset returns the same object and changes made through it show
     * here.
     */
    private Asset asset;
    private int exp_total;
    private int exp_val;
    private String medal_name;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getCurrency_type() {
        return currency_type;
    }

    public void setCurrency_type(int currency_type) {
        this.currency_type = currency_type;
    }

    public int getReceiver_value() {
        return receiver_value;
    }

    public void setReceiver_value(int receiver_value) {
        this.receiver_value = receiver_value;
    }

    public int getReceiver_exp() {
        return receiver_exp;
    }

    public void setReceiver_exp(int receiver_exp) {
        this.receiver_exp = receiver_exp;
    }

    public int getGiver_exp() {
        return giver_exp;
    }

    public void setGiver_exp(int giver_exp) {
        this.giver_exp = giver_exp;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    public int getExp_total() {
        return exp_total;
    }

    public void setExp_total(int exp_total) {
        this.exp_total = exp_total;
    }

    public int getExp_val() {
        return exp_val;
    }

    public void setExp_val(int exp_val) {
        this.exp_val = exp_val;
    }

    public String getMedal_name() {
        return medal_name;
    }

    public void setMedal_name(String medal_name) {
        this.medal_name = medal_name;
    }
}
