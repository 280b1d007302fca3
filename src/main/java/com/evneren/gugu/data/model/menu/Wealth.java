/*
 * Three int balances, coins, gems and ticket, each left at 0 when its key is absent.
 */
package com.evneren.gugu.data.model.menu;

import com.google.gson.annotations.SerializedName;

public class Wealth {
    @SerializedName("coins")
    public int coins;
    @SerializedName("gems")
    public int gems;
    @SerializedName("ticket")
    public int ticket;
}
