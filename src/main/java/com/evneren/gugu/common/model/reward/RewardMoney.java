package com.evneren.gugu.common.model.reward;

import com.evneren.gugu.data.model.menu.CurrencyType;
import com.google.gson.annotations.SerializedName;

/**
 * One reward amount the publisher can pick: how much of which currency, how long the reward
 * runs, what the accepted answer gets and the experience it brings.
 */
public class RewardMoney {
    @SerializedName("id")
    public long id;
    @SerializedName("number")
    public int number;
    @SerializedName("type")
    public CurrencyType type;
    @SerializedName("duration")
    public String duration;
    /**
     * 1 when the user has enough of the currency.
     */
    @SerializedName("payable")
    public int payable;
    @SerializedName("number_accept")
    public int numberAccept;
    @SerializedName("exp")
    public int exp;

    public long getId() {
        return id;
    }

    public int getNumber() {
        return number;
    }

    public CurrencyType getType() {
        return type;
    }

    public String getDuration() {
        return duration;
    }

    public int getPayable() {
        return payable;
    }

    public int getNumberAccept() {
        return numberAccept;
    }

    public int getExp() {
        return exp;
    }
}
